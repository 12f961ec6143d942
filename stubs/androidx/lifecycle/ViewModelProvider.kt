// Stands in for androidx.lifecycle's view model provider: its Factory creates view models.
package androidx.lifecycle

import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelProvider {
    /**
     * Unlike in androidx, neither create has a default; there, the extras form calls the
     * one-argument form.
     */
    interface Factory {
        fun <T : ViewModel> create(modelClass: Class<T>): T

        fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T
    }
}
