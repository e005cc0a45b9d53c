// Stand-in name for the Flutter engine's method call result (the Flutter host is not rebuilt).
package channels

typealias MethodResult = Result
