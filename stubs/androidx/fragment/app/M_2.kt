// Stands in for androidx.fragment's fragment-state view model under this name.
package androidx.fragment.app

import androidx.lifecycle.O_2

class M_2(val stateAutomaticallySaved: Boolean) : O_2()
