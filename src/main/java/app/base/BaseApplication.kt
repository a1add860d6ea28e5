package app.base

import android.app.Application

/**
 * The application's base class.
 */
open class BaseApplication : Application()
