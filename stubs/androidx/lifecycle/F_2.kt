// Stand-in for androidx.lifecycle's obfuscated F_2: the model object that a model provider returns.
package androidx.lifecycle

open class F_2
