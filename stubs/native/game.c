/*
 * Stand-in for the game's native library "game" (libgame.so), which the game itself ships.
 * It implements nvnproject's natives: each prints the string it gets on System.out and keeps it
 * in the system property "game.<name>", so that a run shows what the game received.
 * SetRenZhengResult answers true when the platform's answer says "Result":"1".
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void received(JNIEnv *env, const char *name, jstring str) {
    const char *chars = str ? (*env)->GetStringUTFChars(env, str, NULL) : NULL;
    const char *text = chars ? chars : "null";
    size_t size = strlen(name) + strlen(text) + 16;
    char *line = malloc(size);
    snprintf(line, size, "game: %s(%s)", name, text);

    jclass systemClass = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, systemClass, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, systemClass, outField);
    jclass printStreamClass = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, printStreamClass, "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));

    snprintf(line, size, "game.%s", name);
    jmethodID setProperty = (*env)->GetStaticMethodID(env, systemClass, "setProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    (*env)->CallStaticObjectMethod(env, systemClass, setProperty, (*env)->NewStringUTF(env, line),
            (*env)->NewStringUTF(env, text));
    free(line);
    if (chars) {
        (*env)->ReleaseStringUTFChars(env, str, chars);
    }
}

JNIEXPORT jboolean JNICALL Java_com_renvato_tordedex_nvnproject_SetRenZhengResult(JNIEnv *env, jclass cls, jstring retstr) {
    received(env, "SetRenZhengResult", retstr);
    const char *chars = retstr ? (*env)->GetStringUTFChars(env, retstr, NULL) : NULL;
    jboolean verified = chars && strstr(chars, "\"Result\":\"1\"") ? JNI_TRUE : JNI_FALSE;
    if (chars) {
        (*env)->ReleaseStringUTFChars(env, retstr, chars);
    }
    return verified;
}

JNIEXPORT void JNICALL Java_com_renvato_tordedex_nvnproject_SetPayResult(JNIEnv *env, jclass cls, jstring retstr) {
    received(env, "SetPayResult", retstr);
}
