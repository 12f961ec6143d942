// Stands in for the barcode scanner's capture manager, which holds its delegate.
package scanner

class ScannerHolder(val delegate: Any?)
