// Stand-in for the Kwai push SDK (ZT push): an activity that opens a notification of one channel
// says which channel it serves; the SDK points that channel's notifications at it.
package com.kwai.android.common.bean

interface ActivityChannelProvider {
    val channel: Channel
}
