// Stand-in for the innoextract Android library's ExtractCallback (see ExtractService.kt): what an
// extraction reports.
package uk.co.armedpineapple.innoextract.service

interface ExtractCallback {
    fun onProgress(progress: Long, total: Long, files: Long)
    fun onSuccess()
    fun onFailure(exception: Exception)
}
