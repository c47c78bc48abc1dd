/*
 * Stand-in for the native libsimpleconfiglib of the Wi-Fi "simple config" provisioning library.
 * It exists only so that System.loadLibrary("simpleconfiglib") succeeds; the Java stand-in
 * SCLibrary uses no native method, and this library does nothing.
 * Build: gcc -shared -fPIC -o target/native/libsimpleconfiglib.so stubs/native/simpleconfiglib.c
 */

int simpleconfiglib_stand_in(void)
{
    return 0;
}
