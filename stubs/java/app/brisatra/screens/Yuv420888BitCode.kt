// Stand-in for Yuv420888BitCode, the bitcode that the Android build's RenderScript compiler makes from a script
// "yuv420888" for YuvConverterScript. Neither the script's source nor a RenderScript compiler is here, so it holds
// no bitcode: loading it fails, and YuvToBitmapConverter then converts with ImageUtils.
package app.brisatra.screens

object Yuv420888BitCode {
    @JvmStatic
    fun getBitCode32() = ByteArray(0)

    @JvmStatic
    fun getBitCode64() = ByteArray(0)
}
