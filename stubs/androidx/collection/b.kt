// Stands in for androidx.collection's array map under this name.
package androidx.collection

class b<K, V>
