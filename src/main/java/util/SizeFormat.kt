package util

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * A size for a label: at most one decimal, none when it is whole, e.g. 80.0 gives "80" and
 * 80.26 gives "80.3".
 */
fun Float.formatSize(): String = DecimalFormat("0.#", DecimalFormatSymbols(Locale.US)).format(this)
