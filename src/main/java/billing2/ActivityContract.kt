/*
 * Lets billing code reach the current Activity and request a login.
 */
package billing2

import android.app.Activity

interface ActivityContract {
    fun getActivity(): Activity

    fun requestLogin()
}
