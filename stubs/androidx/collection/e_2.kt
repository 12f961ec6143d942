// Stands in for androidx.collection's array set under this name.
package androidx.collection

class e_2<E>
