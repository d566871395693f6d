/* Stands in for WebRTC's native library (libjingle_peerconnection_so.so), which ships with the app on a phone and
 * which MyApp loads at start. The org.webrtc stand-ins (stubs/java/org/webrtc) have no native methods, so this plain
 * library only lets the load succeed. The Maven build compiles it with gcc into android-app/target/native. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
