/*
 * Holds a QPlay queue as a list of QPlayTrack in the field TracksMetaData, the name Gson uses as
 * the JSON key when reading and writing it. Positions are zero-based, and most operations return a
 * count used directly in protocol replies. Some methods take over the incoming list or return
 * subList views instead of copying.
 */
package com.landerel.qplay;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TracksMetaDataList {
	List<QPlayTrack> TracksMetaData;

	public TracksMetaDataList() {
		TracksMetaData = new ArrayList<QPlayTrack>();
	}

	// return the track count before inserting
	public int insert(TracksMetaDataList tracks, int location) {
		int count = TracksMetaData.size();
		// An out-of-range location inserts nothing and returns 0; location equal to the size
		// appends.
		if (location < 0 || location > count) {
			return 0;
		}
		TracksMetaData.addAll(location, tracks.TracksMetaData);
		return count;
	}
	// return RemoveTracksCount
	public int remove(int location, int number) {
		int count = TracksMetaData.size();
		int removeCount = 0;

		if (location < 0 || location > count) {
			return 0;
   		}
 
 		// -1 truncates from location to the end and keeps the remaining view; for example,
 		// location 2 on 5 tracks removes 3, and clean uses location 0.
 		if (number == -1) {
 		   List<QPlayTrack> list = TracksMetaData.subList(0,location);
			removeCount = count - list.size();
			TracksMetaData = list;
  		} else {
 			// Clamps to the tracks available; for example, 5 tracks, location 3 and number 10
 			// remove 2, and a negative number removes none.
 			int toRemove = Math.min(number, count - location);
 			for (int i = 0; i < toRemove; i++) {
				TracksMetaData.remove(location);
			}
			removeCount = Math.max(toRemove, 0);
 		}

		return removeCount;
	}

	// remove all tracks.
	public void clean() {
		remove(0, -1);// -1: remove all tracks.
	}

	public int set(TracksMetaDataList tracks, int start, int next) {
		// start -2 adopts the incoming list itself; otherwise the one track at start is replaced,
		// so [a,b,c] with start 1 and [x,y] becomes [a,x,y,c].
		if (start == -2) {// replace
			TracksMetaData = tracks.TracksMetaData;
		} else {// append no need implement.
			if (start < 0 || start >= TracksMetaData.size()) {
				return 0;
			}
			TracksMetaData.remove(start);
			TracksMetaData.addAll(start, tracks.TracksMetaData);
		}
		return tracks.TracksMetaData.size();
	}

	public void removeDuplicate() {
		List<QPlayTrack> qPlayTrackList = new ArrayList<QPlayTrack>();
		Set<Integer> songIdset = new HashSet<Integer>();
		for (QPlayTrack track : TracksMetaData) {
			// Keeps the first track for each numeric songID; a non-numeric ID throws
			// NumberFormatException.
			if (!songIdset.contains(Integer.parseInt(track.songID))) {
				songIdset.add(Integer.parseInt(track.songID));
				qPlayTrackList.add(track);
			}
		}
		TracksMetaData = qPlayTrackList;
	}

	/**
	 * 提供给上层使用
	 * */
	public TracksMetaDataList get(int location, int number) {
		int count = TracksMetaData.size();
		if (location < 0 || location >= count) {
			return new TracksMetaDataList();
		}

		TracksMetaDataList list = new TracksMetaDataList();

		// number -1 returns the rest of the list; otherwise the count is clamped, so 5 tracks at
		// location 3 with number 4 give 2.
		int remaining = count - location;
		if (number == -1) {
			list.TracksMetaData = TracksMetaData.subList(location, TracksMetaData.size());
		} else {
			number = (remaining < number) ? remaining:number;
			list.TracksMetaData = TracksMetaData.subList(location, location + number);
		}
		
		return list;
	}

	public QPlayTrack get(int location) {
		int count = TracksMetaData.size();
		// Clamps location into range, so the result is null only when the list is empty.
		location = (location < 0) ? 0 : location;
		if (location > --count) {
			Log.e("QPlay", "getMediaIndex outOfBounds, index: "
					+ location + " of " + TracksMetaData.size());
			location = count;
		}

		return location < 0 ? null : TracksMetaData.get(location);
	}

	/**
	 * Matches by songID only and returns the first match, or -1 when there is none.
	 */
	public int indexOf(QPlayTrack track) {
		int count = TracksMetaData.size();
		int index = -1;
		for (int i = 0; i < count; i++) {
			if (TracksMetaData.get(i).songID.equals(track.songID)) {
				index = i;
				break;
			}
		}

		return index;
	}

	public int size() {
		return TracksMetaData.size();
	}
}
