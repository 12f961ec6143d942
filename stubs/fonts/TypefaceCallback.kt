// Stands in for the font library's callback that receives a retrieved typeface.
package fonts

import android.graphics.Typeface

fun interface TypefaceCallback {
    fun onTypefaceRetrieved(typeface: Typeface?)
}
