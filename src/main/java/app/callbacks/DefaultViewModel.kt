package app.callbacks

import androidx.lifecycle.O_2

/** The view model GenericHandler kind 8 creates. */
class DefaultViewModel : O_2()
