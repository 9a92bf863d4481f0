/*
 * Two callbacks: one for accepting a confirmation and one for cancelling it.
 */
package app.ui.callback

interface ConfirmCallback {
	fun onConfirm()
	fun onCancel()
}
