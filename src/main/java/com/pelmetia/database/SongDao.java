/*
 * Stores Song entities in SnappyDB through StorageBaseDao and returns them grouped by type in a
 * fixed order, each group sorted by artist then title. The two lookup helpers scan that sorted
 * list, so each one reads and sorts every stored song.
 */
package com.pelmetia.database;

import com.pelmetia.data.entities.Song;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SongDao extends StorageBaseDao<Song> {


    SongDao() {
        super(Song.class);
    }

    @Override
    protected String getId(Song song) {
        return song.getId();
    }

    @Override
    public List<Song> findAll() {
        List<Song> songs = super.findAll();

        // A song whose type matches none of the four constants is left out of the result but stays
        // stored.
        List<Song> localUserSongs = new ArrayList<>();
        List<Song> remoteSpotifySongs = new ArrayList<>();
        List<Song> localStockSongs = new ArrayList<>();
        List<Song> remoteDefaultSongs = new ArrayList<>();
        for (Song song : songs) {
            if (song.getType() == Song.TYPE_LOCAL_USER_SONG) {
                localUserSongs.add(song);
            } else if (song.getType() == Song.TYPE_LOCAL_STOCK_SONG) {
                localStockSongs.add(song);
            } else if (song.getType() == Song.TYPE_REMOTE_SPOTIFY_SONG) {
                remoteSpotifySongs.add(song);
            } else if (song.getType() == Song.TYPE_REMOTE_DEFAULT_SONG) {
                remoteDefaultSongs.add(song);
            }
        }
        Comparator<Song> songComparator = new Comparator<Song>() {
            @Override
            public int compare(Song lhs, Song rhs) {
                // Artist decides first and title breaks ties, e.g. two songs by the same artist
                // titled "A" and "B" order "A" first.
                int result = lhs.getSongArtist().compareTo(rhs.getSongArtist());
                if(result == 0){
                    result = lhs.getSongTitle().compareTo(rhs.getSongTitle());
                }
                return result;

            }
        };


        Collections.sort(localUserSongs, songComparator);
        Collections.sort(remoteSpotifySongs, songComparator);
        Collections.sort(localStockSongs, songComparator);
        Collections.sort(remoteDefaultSongs, songComparator);

        // Groups appear as user-local, remote Spotify, local stock, then remote default, whatever
        // order the lists were filled in.
        List<Song> sortedSongs = new ArrayList<>();
        sortedSongs.addAll(localUserSongs);
        sortedSongs.addAll(remoteSpotifySongs);
        sortedSongs.addAll(localStockSongs);
        sortedSongs.addAll(remoteDefaultSongs);
        return sortedSongs;
    }

    public List<Song> findAllUsable() {
        List<Song> usableSongs = new ArrayList<>();
        for (Song song : findAll()) {
            // A song is usable only once both its audio and its thumbnail have a local save path.
            if (song.getAudioLocalSavePath() != null &&
                    song.getThumbnailLocalSavePath() != null) {
                usableSongs.add(song);
            }
        }

        return usableSongs;
    }

    public Song findBySpotifyId(String spotifyId) {
        for (Song song : findAll()) {
            // Songs without a Spotify id are skipped, so a null argument matches nothing; the
            // first match in findAll order wins.
            if (song.getSpotifyId() != null &&
                    song.getSpotifyId().equals(spotifyId)) {
                return song;
            }
        }

        return null;
    }
}
