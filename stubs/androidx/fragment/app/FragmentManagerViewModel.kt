// Stands in for androidx.fragment's fragment-state view model, which the library keeps to its own
// package.
package androidx.fragment.app

import androidx.lifecycle.ViewModel

/**
 * Keeps no retained fragments or child state, unlike androidx's FragmentManagerViewModel.
 */
class FragmentManagerViewModel(val stateAutomaticallySaved: Boolean) : ViewModel()
