// Stand-in for androidx.lifecycle's obfuscated G_2: the factory that creates F_2 model objects.
package androidx.lifecycle

interface G_2
