/*
 * Stand-in for the H5 web view's native licence library yhmXWebView
 * (com.rennolia.xwebview.base.BaseXWebView). The licence cannot be checked here, so it is always
 * refused: auth issues no licence (an empty string), verification answers false and
 * addXWebViewNativeSdk adds no JS SDK to the page and answers false.
 */
#include <jni.h>

#define FN(name) JNICALL Java_com_rennolia_xwebview_base_BaseXWebView_##name

jstring FN(auth)(JNIEnv *env, jobject thiz, jobject context) {
  return (*env)->NewStringUTF(env, "");
}

jboolean FN(verification)(JNIEnv *env, jobject thiz, jobject context, jstring authSdk) {
  return JNI_FALSE;
}

jboolean FN(addXWebViewNativeSdk)(JNIEnv *env, jobject thiz, jobject context, jobject jsBaseSdk) {
  return JNI_FALSE;
}
