/* Stands in for the app's native "speex" library (libspeex.so, not in the repo): the native methods of
 * com.eldalix.android.codec.SpeexPreprocessor, over Debian's libspeexdsp (speex_preprocess_*). The state
 * pointer lives in the object's `address` field; `isInit` is set once the state exists. The Maven build
 * compiles it with gcc into android-app/target/native (android-app/pom.xml). */
#include <jni.h>
#include <stdint.h>
#include <speex/speex_preprocess.h>

#define FN(name) JNICALL Java_com_eldalix_android_codec_SpeexPreprocessor_##name

static jfieldID field(JNIEnv *env, jobject self, const char *name, const char *sig) {
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), name, sig);
}

static SpeexPreprocessState *state(JNIEnv *env, jobject self) {
    return (SpeexPreprocessState *) (intptr_t) (*env)->GetLongField(env, self, field(env, self, "address", "J"));
}

JNIEXPORT void FN(preprocessInit)(JNIEnv *env, jobject self, jint frameSize, jint sampleRate) {
    SpeexPreprocessState *st = speex_preprocess_state_init(frameSize, sampleRate);
    (*env)->SetLongField(env, self, field(env, self, "address", "J"), (jlong) (intptr_t) st);
    (*env)->SetBooleanField(env, self, field(env, self, "isInit", "Z"), st != NULL);
}

JNIEXPORT void FN(preprocessStateDestroy)(JNIEnv *env, jobject self) {
    SpeexPreprocessState *st = state(env, self);
    if (st) speex_preprocess_state_destroy(st);
    (*env)->SetLongField(env, self, field(env, self, "address", "J"), 0);
    (*env)->SetBooleanField(env, self, field(env, self, "isInit", "Z"), JNI_FALSE);
}

/* Processes one frame in place; returns the voice activity flag (1 speech, 0 not). */
JNIEXPORT jint FN(preprocessRun)(JNIEnv *env, jobject self, jshortArray in) {
    jshort *samples = (*env)->GetShortArrayElements(env, in, NULL);
    int vad = speex_preprocess_run(state(env, self), samples);
    (*env)->ReleaseShortArrayElements(env, in, samples, 0);
    return vad;
}

JNIEXPORT void FN(preprocessCtlInt)(JNIEnv *env, jobject self, jint request, jint value) {
    spx_int32_t v = value;
    speex_preprocess_ctl(state(env, self), request, &v);
}

JNIEXPORT void FN(preprocessCtlFloat)(JNIEnv *env, jobject self, jint request, jfloat value) {
    float v = value;
    speex_preprocess_ctl(state(env, self), request, &v);
}
