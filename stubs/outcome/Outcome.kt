// Stands in for kotlin Result's exceptionOrNull on a value in Result's raw form.
package outcome

object Outcome {
    /** The exception a failed kotlin Result carries, else null. */
    fun exceptionOrNull(value: Any?): Throwable? =
        if (value is Result<*>) value.exceptionOrNull() else null
}
