// Stands in for androidx.profileinstaller's startup initializer.
package androidx.profileinstaller

/**
 * Unlike androidx's class, this implements no startup Initializer.
 */
class ProfileInstallerInitializer
