/*
 * Runs a one-shot Android device check for a Flutter app: a method channel receives "evaluate", a
 * background executor probes build properties and filesystem paths for emulator and root traits,
 * and the main thread sends back a map of risk codes. The emulator and root checks share one
 * deadline and one risk list, and each probe step is followed by a deadline check. Any exception,
 * including running out of time, replaces the findings with an "incomplete" result that has no
 * codes.
 */
package com.lorsarix.mpc.mpc_app.devicerisk

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.system.Os
import android.system.OsConstants
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class DeviceRiskPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    private var channel: MethodChannel? = null
    /**
     * A single worker runs evaluations one after another, so overlapping "evaluate" calls queue up
     * instead of probing in parallel.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val methodChannel = MethodChannel(binding.binaryMessenger, "com.mpc.1074/device_risk")
        methodChannel.setMethodCallHandler(this)
        channel = methodChannel
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
        channel = null
        executor.shutdownNow()
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method != "evaluate") {
            result.notImplemented()
            return
        }
        executor.execute {
            val payload = evaluate()
            // Flutter requires results to be delivered on the platform main thread, so the payload
            // is handed back to the main looper instead of being sent from the worker.
            Handler(Looper.getMainLooper()).post {
                result.success(payload)
            }
        }
    }

    private fun evaluate(): Map<String, Any> {
        // The whole evaluation gets a 150 ms budget; running over it reports "incomplete".
        val deadline = System.nanoTime() + 150_000_000L
        // Both check methods append to this one list in order, emulator codes first.
        val risks = mutableListOf<String>()
        return try {
            checkEmulatorTraits(deadline, risks)
            checkRootTraits(deadline, risks)
            mapOf(
                "schemaVersion" to 1,
                "platform" to "android",
                "evaluationStatus" to "complete",
                "riskCodes" to risks
            )
        } catch (e: Throwable) {
            // Partial findings already in risks are discarded here, so callers see either the full
            // list or none.
            incomplete()
        }
    }

    private fun checkEmulatorTraits(deadline: Long, risks: MutableList<String>) {
        val hardware = Build.HARDWARE.lowercase(Locale.ROOT)
        // Build values are lowercased with the root locale so that, for example, "RANCHU" still
        // matches "ranchu" under any device locale.
        if (hardware == "ranchu" || hardware == "vbox86" || hardware == "goldfish") {
            risks.add("android_emulator_known_hardware")
        }
        // A running probe is not interrupted; the deadline only stops later steps from starting.
        if (!checkDeadline(deadline)) {
            throw IncompleteException()
        }

        val product = Build.PRODUCT.lowercase(Locale.ROOT)
        // A product such as "sdk_gphone_x86" matches through the prefix, while "sdk" must match
        // exactly.
        if (product.startsWith("sdk_gphone") || product == "sdk" ||
            product == "google_sdk" || product == "vbox86p") {
            risks.add("android_emulator_sdk_product")
        }
        if (!checkDeadline(deadline)) {
            throw IncompleteException()
        }

        if (nodeMatches("/dev/qemu_pipe") || nodeMatches("/dev/socket/qemud")) {
            risks.add("android_emulator_qemu_device")
        }
        if (!checkDeadline(deadline)) {
            throw IncompleteException()
        }
    }

    private fun checkRootTraits(deadline: Long, risks: MutableList<String>) {
        if (suBinary()) {
            risks.add("android_root_su_binary")
        }
        if (!checkDeadline(deadline)) {
            throw IncompleteException()
        }

        if (directoryAny("/sbin/.magisk", "/debug_ramdisk/.magisk", "/data/adb/magisk")) {
            risks.add("android_root_magisk_state")
        }
        if (!checkDeadline(deadline)) {
            throw IncompleteException()
        }

        if (directory("/data/adb/ksu")) {
            risks.add("android_root_kernelsu_state")
        }
        if (!checkDeadline(deadline)) {
            throw IncompleteException()
        }

        // No deadline check follows this step, so time spent here cannot turn the result
        // incomplete.
        if (directory("/data/adb/ap")) {
            risks.add("android_root_apatch_state")
        }
    }

    /**
     * nanoTime is monotonic, so wall-clock changes cannot move the budget.
     */
    private fun checkDeadline(deadline: Long): Boolean = System.nanoTime() < deadline

    private fun incomplete(): Map<String, Any> = mapOf(
        "schemaVersion" to 1,
        "platform" to "android",
        "evaluationStatus" to "incomplete",
        "riskCodes" to emptyList<String>()
    )

    /**
     * any stops at the first path that passes executable, so later paths are only probed when
     * earlier ones fail.
     */
    private fun suBinary(): Boolean = listOf(
        "/system/bin/su",
        "/system/xbin/su",
        "/sbin/su",
        "/su/bin/su",
        "/system_ext/bin/su",
        "/vendor/bin/su"
    ).any(::executable)

    private fun executable(path: String): Boolean {
        return try {
            // A directory can also pass X_OK, which means search permission, so directories are
            // excluded.
            Os.access(path, OsConstants.X_OK) && !File(path).isDirectory
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * stat follows symlinks, so a link to a directory counts; a missing or unreadable path throws
     * and gives false.
     */
    private fun directory(path: String): Boolean {
        return try {
            (Os.stat(path).st_mode and OsConstants.S_IFMT) == OsConstants.S_IFDIR
        } catch (e: Throwable) {
            false
        }
    }

    private fun directoryAny(vararg paths: String): Boolean = paths.any(::directory)

    private fun nodeMatches(path: String): Boolean {
        return try {
            // lstat does not follow symlinks, so only a node that is itself a FIFO, socket or
            // character device counts.
            isEmulatorNodeMode(Os.lstat(path).st_mode and OsConstants.S_IFMT)
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * Thrown only to unwind from a check method straight into the catch in evaluate.
     */
    private class IncompleteException : RuntimeException()

    companion object {
        // Emulator device nodes show up as FIFOs, sockets or character devices (qemu_pipe).
        internal fun isEmulatorNodeMode(mode: Int): Boolean =
            mode == OsConstants.S_IFIFO || mode == OsConstants.S_IFSOCK || mode == OsConstants.S_IFCHR
    }
}
