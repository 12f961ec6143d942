// Stands in for the library helpers under this name: the success reply and kotlin's throwOnFailure.
package androidx.datastore.preferences.protobuf

object d_2 {
    /** The success reply: a one-element list. */
    @JvmStatic
    fun k0(value: Any?): List<Any?> = listOf(value)

    /** Throws the exception of a failed result, as kotlin.ResultKt.throwOnFailure does. */
    @JvmStatic
    @JvmName("C0")
    fun C0(result: Result<Any?>) {
        result.getOrThrow()
    }
}
