/*
 * Function object whose invoke simply runs the wrapped callback, adding nothing.
 */
package obrevo.internal.link.hotspot

class RelayAction(private val callback: () -> Unit) : () -> Unit {
    override fun invoke() {
        callback()
    }
}
