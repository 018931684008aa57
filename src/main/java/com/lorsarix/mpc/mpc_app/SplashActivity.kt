/*
 * Shows the splash for 500 ms, then starts MainActivity with this intent's data and action so
 * incoming links pass through, and finishes itself.
 */
package com.lorsarix.mpc.mpc_app

import android.content.Intent
import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.dalsatix.hicoincloud.android.R

class SplashActivity : AppCompatActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		Handler().postDelayed({
			val intent = Intent(this@SplashActivity, MainActivity::class.java)
			intent.data = this@SplashActivity.intent.data
			intent.action = this@SplashActivity.intent.action
			// CLEAR_TOP with SINGLE_TOP reuses a running MainActivity instead of stacking a new
			// one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
			startActivity(intent)
			finish()

		}, 500)
	}

	fun alertDialog() {
		AlertDialog.Builder(this)
			.setTitle("tips")
			.setMessage(getString(R.string.tips_not_support))
			.setCancelable(true)
			.setNeutralButton("OK") { _, _ -> finish() }
			.create()
			.show()
	}
}
