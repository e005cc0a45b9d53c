// Stand-in name for the Flutter engine's method call result (the Flutter host is not rebuilt).
package j6

typealias MethodResult = Result
