package calls

typealias MethodResult = channels.MethodResult
