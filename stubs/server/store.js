// Stand-in for the app's backend: the in-memory store and the shared helpers (ctx) of the stub server's modules.
const fs = require('fs'), path = require('path'), zlib = require('zlib'), crypto = require('crypto');

// The leak categories a server has from the start: id, name, icon file, icon colour. The first two ids are the app's defaults.
const CATS = [['5a60a0a20d48294202d381c2', 'Art', 'art', [233, 30, 99]], ['5a33cac34d8a3f5a777580ec', 'News', 'news', [33, 150, 243]],
  ['Education', 'education', [63, 81, 181]], ['Finance', 'finance', [76, 175, 80]], ['Sports', 'sports', [255, 152, 0]],
  ['Music', 'music', [156, 39, 176]], ['Food', 'food', [255, 87, 34]], ['Drinking', 'drinking', [121, 85, 72]],
  ['Travel', 'travel', [0, 188, 212]], ['Movies', 'movies', [96, 125, 139]], ['Fashion', 'fashion', [240, 98, 146]],
  ['Entertainment', 'entertainment', [255, 193, 7]], ['Politics', 'politics', [0, 150, 136]], ['Emergency', 'medical', [211, 47, 47]]]
  .map((c, i) => c.length === 4 ? c : ['5a33cac34d8a3f5a777581' + i.toString(16).padStart(2, '0'), ...c]);

// A solid-colour RGB PNG of w x h pixels.
function png(w, h, rgb) {
  const chunk = (type, data) => {
    const b = Buffer.alloc(data.length + 12);
    b.writeUInt32BE(data.length, 0); b.write(type, 4); data.copy(b, 8);
    b.writeUInt32BE(zlib.crc32(b.subarray(4, data.length + 8)), data.length + 8);
    return b;
  };
  const head = Buffer.alloc(13);
  head.writeUInt32BE(w, 0); head.writeUInt32BE(h, 4); head[8] = 8; head[9] = 2;
  const row = Buffer.from([0, ...Array(w).fill(rgb).flat()]);
  return Buffer.concat([Buffer.from('89504e470d0a1a0a', 'hex'), chunk('IHDR', head),
    chunk('IDAT', zlib.deflateSync(Buffer.concat(Array(h).fill(row)))), chunk('IEND', Buffer.alloc(0))]);
}

const MIME = { jpg: 'image/jpeg', jpeg: 'image/jpeg', png: 'image/png', gif: 'image/gif', webp: 'image/webp', bmp: 'image/bmp',
  mp4: 'video/mp4', '3gp': 'video/3gpp', mov: 'video/quicktime', mkv: 'video/x-matroska', webm: 'video/webm', m4v: 'video/mp4' };
const NOTE = { FU: 'started following you', LL: 'liked your leak', LC: 'commented on your leak', LA: 'anchored your leak' };

module.exports = function ({ app, io, dir, upload }) {
  const up = (...p) => path.join(dir, ...p);
  const store = { users: [], tokens: {}, leaks: [], comments: [], anchors: [], notifications: [], reports: [], mails: [], categories: [] };
  let seq = 0;
  const ctx = { app, io, store, dir, upload, png, PAGE: 10, NEAR: 50 };
  ctx.newId = () => Math.floor(Date.now() / 1000).toString(16).padStart(8, '0') + (++seq).toString(16).padStart(16, '0');
  ctx.token = () => crypto.randomBytes(16).toString('hex');
  ctx.now = () => new Date().toISOString();
  ctx.num = v => v === undefined || v === null || String(v).trim() === '' ? NaN : Number(v);
  ctx.ok = (res, extra) => res.json({ status: 'success', ...extra });
  ctx.fail = (res, msg) => res.json({ status: 'fail', errors: [{ msg }] });
  ctx.msg = text => [{ msg: text }];
  ctx.baseUrl = req => `${req.protocol}://${req.get('host')}`;
  ctx.links = req => {
    const b = ctx.baseUrl(req) + '/uploads/';
    return { profilePicLink: b + 'profilePicture/', categoryPicLink: b + 'category/', leakFileLink: b + 'leakFiles/', leakFileThumbLink: b + 'leakFiles/thumbnails/' };
  };

  // Sessions: a token from the x-access-token header or the accessToken field names an active user.
  ctx.user = id => store.users.find(u => u._id === id);
  ctx.tokenOf = req => req.get('x-access-token') || (req.body || {}).accessToken;
  ctx.auth = req => {
    const u = ctx.user(store.tokens[ctx.tokenOf(req)]);
    return u && u.active && !u.deactivated ? u : null;
  };
  ctx.withUser = fn => (req, res) => {
    const me = ctx.auth(req);
    return me ? fn(req, res, me) : ctx.fail(res, 'Your session has expired. Please log in again.');
  };
  ctx.userJson = (u, full) => u && Object.assign({ _id: u._id, userFullName: u.userFullName, profilePicture: u.profilePicture, place: u.place },
    full && { email: u.email, dob: u.dob, gender: u.gender, userType: u.userType, loginType: u.loginType, status: u.status, fcmToken: u.fcmToken || '' });
  ctx.notify = (to, from, category, fields) => {
    if (to && to !== from._id) store.notifications.push({ _id: ctx.newId(), to, from: from._id, category,
      msg: `${from.userFullName} ${NOTE[category] || ''}`.trim(), readStatus: 'U', createdAt: ctx.now(), ...fields });
  };

  // Places and distances (miles, as the app's radius and labels use them).
  ctx.place = (lat, lng, location = '') => isFinite(ctx.num(lat)) && isFinite(ctx.num(lng))
    ? [{ location, loc: { type: 'Point', coordinates: [Number(lng), Number(lat)] } }] : [];
  ctx.distance = (lat1, lng1, lat2, lng2) => {
    const r = Math.PI / 180, a = Math.sin((lat2 - lat1) * r / 2) ** 2 + Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.sin((lng2 - lng1) * r / 2) ** 2;
    return 7917.5 * Math.asin(Math.sqrt(a));
  };
  ctx.distanceTo = (q, place) => {
    const lat = ctx.num(q.lat), lng = ctx.num(q.lng), c = place && place[0] && place[0].loc.coordinates;
    return isFinite(lat) && isFinite(lng) && c ? ctx.distance(lat, lng, c[1], c[0]) : NaN;
  };
  ctx.remove = (list, pred) => { for (let i = list.length; i--;) if (pred(list[i])) list.splice(i, 1); };
  ctx.page = (list, index) => {
    const i = Math.max(1, parseInt(index) || 1);
    return list.slice((i - 1) * ctx.PAGE, i * ctx.PAGE);
  };

  // Files: uploads live under <dir>/uploads/<sub>/ and are served at /uploads/<sub>/.
  ctx.mime = f => /^(image|video)\//.test(f.mimetype) ? f.mimetype : MIME[path.extname(f.originalname).slice(1).toLowerCase()] || 'application/octet-stream';
  ctx.save = (file, sub) => {
    const name = ctx.newId() + path.extname(file.originalname).toLowerCase();
    fs.mkdirSync(up('uploads', sub), { recursive: true });
    fs.renameSync(file.path, up('uploads', sub, name));
    return name;
  };
  // Saves a file with a thumbnail under <sub>/thumbnails/: a copy of an image, a plain placeholder image for anything else.
  ctx.saveFile = (file, sub) => {
    const mimeType = ctx.mime(file), name = ctx.save(file, sub), image = mimeType.startsWith('image');
    const thumbnail = image ? name : path.parse(name).name + '.png';
    fs.mkdirSync(up('uploads', sub, 'thumbnails'), { recursive: true });
    if (image) fs.copyFileSync(up('uploads', sub, name), up('uploads', sub, 'thumbnails', name));
    else fs.writeFileSync(up('uploads', sub, 'thumbnails', thumbnail), png(64, 64, [66, 66, 66]));
    return { _id: ctx.newId(), name, mimeType, thumbnail };
  };

  // Leaks: visible until expiry hours after posting; queries by place, radius, category and keyword, newest first.
  ctx.cat = id => store.categories.find(c => c._id === id);
  ctx.live = l => Date.parse(l.createdAt) + l.expiry * 3600e3 > Date.now();
  ctx.findLeaks = (q, filter = () => true) => {
    const radius = ctx.num(q.radius), kw = String(q.keyword || '').trim().toLowerCase();
    return store.leaks.filter(l => ctx.live(l) && filter(l)
      && (!q.category || q.category === 'ALL' || l.category === q.category)
      && (!kw || [l.title, l.details, ...l.tags].join(' ').toLowerCase().includes(kw))
      && !(ctx.distanceTo(q, l.place) > radius)).sort((a, b) => b._id.localeCompare(a._id));
  };
  ctx.leakJson = (l, me, q = {}) => {
    const anchor = me && store.anchors.find(a => a.leakId === l._id && a.userId === me._id), d = ctx.distanceTo(q, l.place);
    return { _id: l._id, title: l.title, details: l.details, tags: l.tags, category: ctx.cat(l.category) || {}, userId: ctx.userJson(ctx.user(l.userId)),
      place: l.place, leakFiles: l.leakFiles, leakFilesStatus: l.leakFilesStatus, leakType: l.leakType, hubId: l.hubId, hubRole: l.hubRole,
      expiry: l.expiry, createdAt: l.createdAt, likeCount: l.likes.length, commentCount: store.comments.filter(c => c.leakId === l._id).length,
      shareCount: l.shares, likeStatus: !!me && l.likes.some(k => k.userId === me._id), anchorStatus: !!anchor, anchorId: anchor ? anchor._id : '',
      ownLeak: !!me && l.userId === me._id, distance: isFinite(d) ? d : '' };
  };

  fs.mkdirSync(up('uploads', 'category'), { recursive: true });
  for (const [_id, name, file, rgb] of CATS) {
    fs.writeFileSync(up('uploads', 'category', file + '.png'), png(48, 48, rgb));
    fs.writeFileSync(up('uploads', 'category', file + '_white.png'), png(48, 48, rgb.map(c => c + (255 - c) * 0.6 | 0)));
    store.categories.push({ _id, name, image_name: file + '.png', white_image_name: file + '_white.png' });
  }
  return ctx;
};
