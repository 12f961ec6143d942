package app.callbacks

import androidx.lifecycle.ViewModel

/** The view model GenericHandler kind 8 creates. */
class DefaultViewModel : ViewModel()
