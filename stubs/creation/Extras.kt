// Stands in for androidx.lifecycle's creation extras handed to a view model factory.
package creation

open class Extras
