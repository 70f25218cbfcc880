/*
 * Wraps a callback as a function object that runs it on each invoke.
 */
package obrevo.internal.link.hotspot

class ForwardAction(private val callback: () -> Unit) : () -> Unit {
    override fun invoke() {
        callback()
    }
}
