// Stand-in for the maker's cache library, which cannot be had here.
package com.ustadmobile.libcache

data class PublicationPinState(val status: Status = Status.NOT_QUEUED) {
    enum class Status { NOT_QUEUED, IN_PROGRESS, READY }
}
