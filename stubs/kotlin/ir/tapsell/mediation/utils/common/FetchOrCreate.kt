// Stand-in for Tapsell mediation fetchOrCreate: the relay stored under a key, made when missing.
package ir.tapsell.mediation.utils.common

import ir.tapsell.mediation.core.utils.common.rx.Relay

fun <K, T> MutableMap<K, Relay<T>>.fetchOrCreate(key: K): Relay<T> = getOrPut(key) { Relay() }
