// Stand-in for the app's backend: `node stubs/server/server.js [port]` serves the REST API (/api/), uploads (/uploads/),
// the mail stand-in (GET /mailbox?email=) and socket.io (2.x) from one port, with all data in memory.
//
// Module contract: server.js loads ./accounts, ./leaks and, when present, ./hubs and ./sockets; each is
// `module.exports = function (ctx) {...}` and adds its routes (app.post('/api/<path>', ...)) and handlers to ctx.app / ctx.io.
// ctx (built in store.js) holds:
//   app, io, upload (multer; already applied to every request: files in req.files, text parts in req.body), dir (temp root)
//   store: { users, tokens, leaks, comments, anchors, notifications, reports, mails, categories } (modules may add keys)
//   auth(req) -> user or null (x-access-token header or accessToken field); withUser(fn) -> handler calling fn(req, res, me) or failing
//   ok(res, extra) -> {status:"success", ...extra}; fail(res, msg) -> {status:"fail", errors:[{msg}]}; msg(text) -> [{msg:text}]
//   baseUrl(req); links(req) -> {profilePicLink, categoryPicLink, leakFileLink, leakFileThumbLink} pointing back at this server
//   newId(), token(), now() (ISO), num(v), page(list, index) (PAGE items a page, index from 1), remove(list, pred) (in place)
//   place(lat, lng, location) -> [{location, loc:{coordinates:[lng, lat]}}]; distance(lat1, lng1, lat2, lng2) and distanceTo(q, place) in miles
//   save(file, sub) -> stored name under /uploads/<sub>/; saveFile(file, sub) -> {_id, name, mimeType, thumbnail} (thumbnail under <sub>/thumbnails/)
//   png(w, h, [r, g, b]); mime(file); user(id); userJson(user, full); notify(toUserId, fromUser, category, fields)
//   cat(id); live(leak); findLeaks({lat, lng, radius, category, keyword}, filter) (live, newest first); leakJson(leak, me, {lat, lng})
// Records: user {_id, userFullName, email, password, dob, gender, userType, loginType, status, profilePicture, place, following[], active, deactivated, fcmToken}
//   leak {_id, userId, title, details, tags[], category, place, expiry (hours), leakFilesStatus, leakType, hubId, hubRole, leakFiles[], likes[{userId, at}], shares, createdAt}
//   comment {_id, leakId, userId, commentMsg, likes[userId], createdAt}; anchor {_id, userId, leakId, name, createdAt}
//   notification {_id, to, from, category, msg, readStatus "U"|"R", createdAt, leakId?}
const express = require('express'), http = require('http'), fs = require('fs'), os = require('os'), path = require('path'), multer = require('multer');

const port = Number(process.argv[2]) || 8700;
const app = express(), server = http.createServer(app), io = require('socket.io')(server);
const dir = fs.mkdtempSync(path.join(os.tmpdir(), 'leakit-server-'));
const upload = multer({ dest: path.join(dir, 'incoming') });

app.use((req, res, next) => { console.log(req.method, req.path); next(); });
app.use(express.urlencoded({ extended: true }), express.json(), upload.any());
app.use('/uploads', express.static(path.join(dir, 'uploads')));
const ctx = require('./store')({ app, io, dir, upload });
for (const m of ['accounts', 'leaks', 'hubs', 'sockets']) {
  if (fs.existsSync(path.join(__dirname, m + '.js'))) require('./' + m)(ctx);
}
app.use((err, req, res, next) => { console.error(err); res.status(500); ctx.fail(res, err.message); });
for (const s of ['SIGINT', 'SIGTERM']) process.on(s, () => { fs.rmSync(dir, { recursive: true, force: true }); process.exit(0); });
server.listen(port, () => console.log(`leakit stub server on port ${port}, files in ${dir}`));
