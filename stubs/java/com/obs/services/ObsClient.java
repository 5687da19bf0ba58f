// Stand-in for the Huawei OBS client: an object put under a bucket and key is written as a file
// into a local store directory (system property obs.store, by default "obs" under java.io.tmpdir),
// as <store>/<bucket>/<key>. A failed write is reported as an ObsException.
package com.obs.services;

import com.obs.services.exception.ObsException;
import com.obs.services.model.ObjectMetadata;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ObsClient implements Closeable {

    private final String endpoint;

    public ObsClient(String accessKey, String secretKey, String endpoint) {
        this.endpoint = endpoint;
    }

    public void putObject(String bucketName, String objectKey, InputStream input, ObjectMetadata metadata) {
        File target = new File(new File(System.getProperty("obs.store",
                new File(System.getProperty("java.io.tmpdir"), "obs").getPath()), bucketName), objectKey);
        File dir = target.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new ObsException("cannot create " + dir, 500);
        }
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new ObsException("put " + objectKey + " to " + endpoint + " failed: " + e.getMessage(), 500);
        }
    }

    public void putObject(String bucketName, String objectKey, File file, ObjectMetadata metadata) {
        try (InputStream input = new FileInputStream(file)) {
            putObject(bucketName, objectKey, input, metadata);
        } catch (IOException e) {
            throw new ObsException("read " + file + " failed: " + e.getMessage(), 400);
        }
    }

    @Override
    public void close() throws IOException {
    }
}
