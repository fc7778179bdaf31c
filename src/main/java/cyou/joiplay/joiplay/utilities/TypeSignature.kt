package cyou.joiplay.joiplay.utilities

/**
 * One engine marker of AppConstants.ENGINES: a file whose lowercase path ends with regex marks a
 * game of engine id type; among several matches the highest priority wins.
 */
data class TypeSignature(val priority: Int, val regex: String, val type: String)
