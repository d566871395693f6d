package com.eldalix.android.babymonitor3g.ui.parent_station

/**
 * The live video preview: written from its callers (ParentStationFragment adds it as "videoPreview",
 * PSPreviewBabyFragment and PSPreviewFragment stop video instead of starting it when they are this
 * class, PSCommandPanelFragment shows itself in video mode inside it). It reuses the baby preview.
 */
class PSPreviewVideoFragment : PSPreviewBabyFragment()
