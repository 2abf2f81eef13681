// Test data for the local parse-server (stubs/parse-server): replaces the rows of ChosenAudioClass, StockSongs and
// Watermark through the REST API with the master key. Media are served from media/ of this folder, the Spotify
// track from spotify/tracks/. Run after stubs/parse-server/start.sh:  node src/test/resources/music/seed.js
// Rows:
//   ChosenAudioClass {name: "StockSongs"}
//   StockSongs "Stock Tone" (no spotifyId: type 2) and "Spotify Tone" (spotifyId "localSpotifyTone1": type 4)
//   Watermark "wm-featured" (featurable, within dates), "wm-expired" (featurable, ended),
//             "wm-code" (code "TONECODE", defaultSpotifyId "localSpotifyTrack1", not featurable)
const fs = require('fs');
const path = require('path');

const SERVER = 'http://127.0.0.1:1337';
const HEADERS = {
    'X-Parse-Application-Id': 'instantifyLocalAppId',
    'X-Parse-Master-Key': process.env.PARSE_MASTER_KEY || 'instantifyLocalMasterKey',
};
const DAY = 24 * 3600 * 1000;
const media = (name) => SERVER + '/media/' + name;
const date = (offsetDays) => ({ __type: 'Date', iso: new Date(Date.now() + offsetDays * DAY).toISOString() });
const analysis = { loop_duration: 2.0, start_time: 0.0, beats: [0.5, 1.5], downbeats: [0.5] };

async function call(method, url, body, contentType) {
    const res = await fetch(SERVER + '/parse' + url, {
        method,
        headers: Object.assign({ 'Content-Type': contentType || 'application/json' }, HEADERS),
        body: body === undefined ? undefined : (contentType ? body : JSON.stringify(body)),
    });
    const json = await res.json();
    if (!res.ok) {
        throw new Error(method + ' ' + url + ': ' + JSON.stringify(json));
    }
    return json;
}

async function replaceRows(className, rows) {
    const old = await call('GET', '/classes/' + className + '?limit=1000&keys=objectId');
    for (const row of old.results) {
        await call('DELETE', '/classes/' + className + '/' + row.objectId);
    }
    for (const row of rows) {
        await call('POST', '/classes/' + className, row);
    }
}

async function main() {
    const file = await call('POST', '/files/watermark.png',
        fs.readFileSync(path.join(__dirname, 'media', 'watermark.png')), 'image/png');
    const sourceFile = { __type: 'File', name: file.name, url: file.url };

    await replaceRows('ChosenAudioClass', [{ name: 'StockSongs' }]);
    await replaceRows('StockSongs', [
        { title: 'Stock Tone', artists: ['Local', 'Band'], countries: ['US'], preview_url: media('tone.mp3'),
          images: [{ width: 32, height: 32, url: media('cover.jpg') }], stock_analysis: analysis },
        { title: 'Spotify Tone', artists: ['Local Artist'], countries: ['US'], preview_url: media('tone.mp3'),
          spotifyId: 'localSpotifyTone1', images: [{ width: 32, height: 32, url: media('cover.jpg') }],
          stock_analysis: analysis },
    ]);
    await replaceRows('Watermark', [
        { watermarkId: 'wm-featured', start: date(-1), end: date(365), featurable: true, sourceFile,
          deepUrl: 'instantify://watermark/featured', defaultHash: 'featured' },
        { watermarkId: 'wm-expired', start: date(-30), end: date(-2), featurable: true, sourceFile },
        { watermarkId: 'wm-code', start: date(-1), end: date(365), featurable: false, sourceFile,
          code: 'TONECODE', defaultSpotifyId: 'localSpotifyTrack1' },
    ]);
    console.log('seeded ' + SERVER + '/parse');
}

main().catch((e) => {
    console.error(e);
    process.exit(1);
});
