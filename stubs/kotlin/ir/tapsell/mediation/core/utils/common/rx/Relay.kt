// Stand-in for Tapsell mediation rx relays: a value stream that hands each accepted value to its subscribers.
package ir.tapsell.mediation.core.utils.common.rx

class Relay<T> {
    private val actions = mutableListOf<(T) -> Unit>()

    fun accept(value: T) {
        actions.toList().forEach { it(value) }
    }

    fun subscribe(action: (T) -> Unit) {
        actions.add(action)
    }
}

fun <T> Relay<T>.justDo(action: (T) -> Unit) = subscribe(action)
