/* Stands in for the Opus wrapper's native library (libsenz.so), which ships with the app on a phone and which MyApp
 * loads at start. com.calnevel.rahasak.utils.OpusEncoder/OpusDecoder hand on to concentus (pure Java) and call no
 * native method, so this plain library only lets the load succeed. The Maven build compiles it with gcc into
 * android-app/target/native. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
