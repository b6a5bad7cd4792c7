/*
 * Callback whose two handlers ignore their argument, for requests whose response is not used.
 */
package com.meltabex.station01.module

import app.net.ResultCallback

class EmptyCallback : ResultCallback {
    override fun onSuccess(t: Any?) {}
    override fun onError(t: Any?) {}
}
