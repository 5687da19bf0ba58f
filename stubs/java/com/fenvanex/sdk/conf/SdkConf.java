// Stand-in for the correction SDK's settings and their builder.
package com.fenvanex.sdk.conf;

import com.fenvanex.sdk.types.APIType;

public class SdkConf {

    public interface DiffDataCallBack {
        void onDiffData(byte[] data, int type);
    }

    public interface StatusCallBack {
        void onStatus(int errCode);
    }

    /**
     * The settings stay in the builder; the refused service never reads them.
     */
    private final SdkConfBuilder builder;

    private SdkConf(SdkConfBuilder builder) {
        this.builder = builder;
    }

    public static class SdkConfBuilder {
        private APIType keyType;
        private String key;
        private String secret;
        private String devID;
        private String devType;
        private String mountPoint;
        private int serverPort;
        private DiffDataCallBack diffDataCallBack;
        private StatusCallBack statusCallBack;

        public SdkConfBuilder keyType(APIType keyType) {
            this.keyType = keyType;
            return this;
        }

        public SdkConfBuilder key(String key) {
            this.key = key;
            return this;
        }

        public SdkConfBuilder secret(String secret) {
            this.secret = secret;
            return this;
        }

        public SdkConfBuilder devID(String devID) {
            this.devID = devID;
            return this;
        }

        public SdkConfBuilder devType(String devType) {
            this.devType = devType;
            return this;
        }

        public SdkConfBuilder mountPoint(String mountPoint) {
            this.mountPoint = mountPoint;
            return this;
        }

        public SdkConfBuilder serverPort(int serverPort) {
            this.serverPort = serverPort;
            return this;
        }

        public SdkConfBuilder diffDataCallBack(DiffDataCallBack callBack) {
            this.diffDataCallBack = callBack;
            return this;
        }

        public SdkConfBuilder statusCallBack(StatusCallBack callBack) {
            this.statusCallBack = callBack;
            return this;
        }

        public SdkConf build() {
            return new SdkConf(this);
        }
    }
}
