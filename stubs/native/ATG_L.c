/*
 * Stand-in for the native engine libATG_L.so: it scans nothing and decodes nothing. WorkThread
 * answers "*" (files to restore) when the engine file at Utils.getCPUABI(context) is missing,
 * else ""; the other calls give their plain answers.
 */
#include <jni.h>
#include <unistd.h>

JNIEXPORT jstring JNICALL Java_com_pelvotec_Presto_SDK_Presto_WorkThread(JNIEnv *env, jclass presto, jobject context, jint what)
{
    jclass utils = (*env)->FindClass(env, "com/pelvotec/Presto/SDK/Utils");
    jmethodID getCPUABI = (*env)->GetStaticMethodID(env, utils, "getCPUABI", "(Landroid/content/Context;)Ljava/lang/String;");
    jstring path = (jstring) (*env)->CallStaticObjectMethod(env, utils, getCPUABI, context);
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    int missing = access(chars, F_OK) != 0;
    (*env)->ReleaseStringUTFChars(env, path, chars);
    return (*env)->NewStringUTF(env, missing ? "*" : "");
}

JNIEXPORT jstring JNICALL Java_com_pelvotec_Presto_SDK_Presto_ReLogin(JNIEnv *env, jclass presto, jobject context, jint what)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jint JNICALL Java_com_pelvotec_Presto_SDK_Presto_StopWorkThread(JNIEnv *env, jclass presto)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_pelvotec_Presto_SDK_Presto_AlertDetect(JNIEnv *env, jclass presto, jobject context, jint stage)
{
    return stage;
}

JNIEXPORT jint JNICALL Java_com_pelvotec_Presto_SDK_Presto_getNSRes(JNIEnv *env, jclass presto, jstring value)
{
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_pelvotec_Presto_SDK_Presto_getSRes(JNIEnv *env, jclass presto, jstring value)
{
    return (*env)->NewStringUTF(env, "");
}
