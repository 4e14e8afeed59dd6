// Stand-in for org.webrtc.StatsReport (WebRTC Android): one peer-connection statistics report.
// The app reads nothing from it.
package org.webrtc;

public class StatsReport {
}
