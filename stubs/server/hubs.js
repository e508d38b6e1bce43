// Stand-in for the app's backend: hubs, check-in/out, promotions, the inbox list and chat file uploads.
// Adds to ctx: hubLinks(req), hubJson(hub, me, q), chatOf(id), inChat(chat, userId), roomSockets(chatId), chatUsers(chat), chatMsgJson(m, req).
// Records: hub {_id, name, phoneNumber, place, hubImage, creatorId, admins[], users[] (checked in), chatId, createdAt}
//   promo {_id, hubId, userId, title, details, startTime, expiry (hours), promoFiles[], createdAt}
//   chat {_id, hubId ('' for two users), users[], messages[{_id, sender, message, file, createdAt, readBy[]}], createdAt}
module.exports = function (ctx) {
  const { app, store, ok, fail, msg, withUser, links } = ctx;
  const post = (p, f) => app.post('/api/' + p, f), get = (p, f) => app.get('/api/' + p, f);
  const text = s => String(s || '').trim();
  Object.assign(store, { hubs: [], promos: [], chats: [] });

  ctx.hubLinks = req => {
    const b = ctx.baseUrl(req) + '/uploads/';
    return { ...links(req), hub_files_link: b + 'hubFiles/', hub_thumbnails_link: b + 'hubFiles/thumbnails/', promo_files_link: b + 'promoFiles/',
      promo_thumbnails_link: b + 'promoFiles/thumbnails/', promoFileLink: b + 'promoFiles/', promoFileThumbLink: b + 'promoFiles/thumbnails/',
      chatFileLink: b + 'chatFiles/', chatFileThumbLink: b + 'chatFiles/thumbnails/' };
  };
  const hubOf = id => store.hubs.find(h => h._id === id);
  const users = ids => ids.map(ctx.user).filter(Boolean).map(u => ctx.userJson(u));
  const hubLeaks = h => ctx.findLeaks({}, l => l.hubId === h._id);
  const expiryDate = p => new Date(Date.parse(p.startTime) + p.expiry * 3600e3).toISOString();
  const livePromo = p => Date.parse(expiryDate(p)) > Date.now();
  const hubPromos = (h, all) => store.promos.filter(p => p.hubId === h._id && (all || livePromo(p))).sort((a, b) => b._id.localeCompare(a._id));
  const role = (h, me) => h.creatorId === me._id ? 'C' : h.admins.includes(me._id) ? 'A' : 'M';
  ctx.hubJson = (h, me, q = {}) => {
    const leaks = hubLeaks(h), promos = hubPromos(h);
    return { _id: h._id, name: h.name, phoneNumber: h.phoneNumber, place: h.place, hubImage: h.hubImage, chatId: h.chatId, createdAt: h.createdAt,
      creatorId: ctx.userJson(ctx.user(h.creatorId)), admins: users(h.admins), users: users(h.users),
      leakId: leaks.map(l => ctx.leakJson(l, me, q)), promotions: promos.map(p => promoJson(p, me)),
      leakCount: leaks.length, leakerCount: h.users.length, promotionCount: promos.length,
      owner: h.creatorId === me._id, admin: h.admins.includes(me._id), member: h.users.includes(me._id), isOwner: h.creatorId === me._id,
      isAdmin: h.admins.includes(me._id), checkedIn: h.users.includes(me._id), role: role(h, me) };
  };
  const promoJson = (p, me) => {
    const h = hubOf(p.hubId);
    return { _id: p._id, title: p.title, details: p.details, startTime: p.startTime, expiry: String(p.expiry), expiryDate: expiryDate(p),
      status: livePromo(p) ? 'active' : 'expired', promoFiles: p.promoFiles, createdAt: p.createdAt, userId: ctx.userJson(ctx.user(p.userId)),
      hubId: { _id: h._id, name: h.name, hubImage: h.hubImage }, editable: p.userId === me._id || h.creatorId === me._id };
  };
  // Failures that the app reads from message[] as well as errors[].
  const failBoth = (res, t) => res.json({ status: 'fail', errors: msg(t), message: msg(t) });
  const image = req => (req.files || [])[0];
  const adminIds = (b, me) => [...new Set([].concat(b.admins || []).map(text))].filter(id => id !== me._id && ctx.user(id));
  const hubFor = (res, id, me, roles) => {
    const h = hubOf(id);
    if (h && (!roles || roles.includes(role(h, me)))) return h;
    failBoth(res, !h ? 'This hub is no longer available.' : roles === 'C' ? 'Only the owner of this hub can do that.' : 'Only the owner or an admin of this hub can do that.');
  };
  const hubReply = (req, res, extra) => ok(res, { ...extra, ...ctx.hubLinks(req) });

  // Hubs: one place each, an image, the creator, admins and the users checked in; each has its group chat.
  post('createHub', withUser((req, res, me) => {
    const b = req.body, f = image(req), place = ctx.place(b.lat, b.lng, text(b.location));
    if (!text(b.name)) return fail(res, 'Please enter the name of the hub.');
    if (!place.length) return fail(res, 'Sorry! Invalid location.');
    const h = { _id: ctx.newId(), name: text(b.name), phoneNumber: text(b.phoneNumber), place, creatorId: me._id, admins: adminIds(b, me),
      users: [], chatId: ctx.newId(), deviceType: b.deviceType || '', createdAt: ctx.now(),
      hubImage: f ? ctx.saveFile(f, 'hubFiles') : { name: '', thumbnail: '', mimeType: '' } };
    store.chats.push({ _id: h.chatId, hubId: h._id, users: [me._id, ...h.admins], messages: [], createdAt: h.createdAt });
    store.hubs.push(h);
    hubReply(req, res, { hub: ctx.hubJson(h, me), message: msg('Your hub has been created.') });
  }));

  post('editHub', withUser((req, res, me) => {
    const b = req.body, h = hubFor(res, b.hubId, me, 'CA'), f = image(req);
    if (!h) return;
    if (!text(b.name)) return fail(res, 'Please enter the name of the hub.');
    Object.assign(h, { name: text(b.name), phoneNumber: text(b.phoneNumber) });
    h.admins = adminIds(b, ctx.user(h.creatorId));
    if (f) h.hubImage = ctx.saveFile(f, 'hubFiles');
    const chat = ctx.chatOf(h.chatId);
    chat.users = [...new Set([...chat.users, ...h.admins])];
    hubReply(req, res, { hub: ctx.hubJson(h, me), message: msg('Your hub has been updated.') });
  }));

  post('deleteHub', withUser((req, res, me) => {
    const h = hubFor(res, req.body.hubId, me, 'C');
    if (!h) return;
    store.hubs = store.hubs.filter(x => x !== h);
    store.promos = store.promos.filter(p => p.hubId !== h._id);
    store.chats = store.chats.filter(c => c._id !== h.chatId);
    ok(res, { message: msg('Your hub has been deleted.') });
  }));

  post('showHub', withUser((req, res, me) => {
    const b = req.body, kw = text(b.keyword).toLowerCase(), radius = ctx.num(b.radius);
    const list = store.hubs.filter(h => !(ctx.distanceTo(b, h.place) > radius) && (!kw || `${h.name} ${h.place[0].location}`.toLowerCase().includes(kw)))
      .sort((x, y) => (ctx.distanceTo(b, x.place) || 0) - (ctx.distanceTo(b, y.place) || 0) || y._id.localeCompare(x._id));
    hubReply(req, res, { hubs: ctx.page(list, b.index).map(h => ctx.hubJson(h, me, b)) });
  }));
  // Top: the most active hubs near the caller (check-ins, leaks and promotions).
  post('topHubs', withUser((req, res, me) => {
    const b = req.body, score = h => h.users.length + hubLeaks(h).length + hubPromos(h).length;
    const list = store.hubs.filter(h => !(ctx.distanceTo(b, h.place) > ctx.NEAR)).sort((x, y) => score(y) - score(x) || y._id.localeCompare(x._id));
    hubReply(req, res, { hubs: ctx.page(list, b.index).map(h => ctx.hubJson(h, me, b)) });
  }));
  // The caller's own hubs and those they administer.
  get('listUserHubs', withUser((req, res, me) => {
    const list = store.hubs.filter(h => role(h, me) !== 'M').sort((x, y) => y._id.localeCompare(x._id));
    hubReply(req, res, { hubs: ctx.page(list, req.query.index).map(h => ctx.hubJson(h, me)) });
  }));
  post('hubDetails', withUser((req, res, me) => {
    const h = hubFor(res, req.body.hubId, me);
    if (h) hubReply(req, res, { hub: ctx.hubJson(h, me, req.body) });
  }));

  // A user is checked into one hub at a time.
  post('checkIOHub', withUser((req, res, me) => {
    const b = req.body, h = hubFor(res, b.hubId, me);
    if (!h) return;
    if (b.status !== 'in' && b.status !== 'out') return failBoth(res, 'Sorry! Unknown check-in status.');
    if (b.status === 'out' && !h.users.includes(me._id)) return failBoth(res, 'You are not checked into this hub.');
    for (const x of store.hubs) x.users = x.users.filter(id => id !== me._id);
    if (b.status === 'in') h.users.push(me._id);
    hubReply(req, res, { hub: ctx.hubJson(h, me, b), message: msg(b.status === 'in' ? `You have checked into ${h.name}.` : `You have checked out of ${h.name}.`) });
  }));
  get('userHubStatus', withUser((req, res, me) => {
    const h = store.hubs.find(x => x.users.includes(me._id));
    hubReply(req, res, { checkedIn: !!h, hubId: h ? h._id : '', hub: h ? ctx.hubJson(h, me) : null });
  }));

  post('hubLeaks', withUser((req, res, me) => {
    const h = hubFor(res, req.body.hubId, me);
    if (h) hubReply(req, res, { leaks: ctx.page(hubLeaks(h), req.body.index).map(l => ctx.leakJson(l, me)) });
  }));
  post('hubLeakers', withUser((req, res, me) => {
    const h = hubFor(res, req.body.hubId, me);
    if (h) hubReply(req, res, { leakers: ctx.page(users(h.users), req.body.index).map(u => ({ ...u, followStatus: me.following.includes(u._id) })) });
  }));
  post('userSuggest', withUser((req, res, me) => {
    const kw = text(req.body.keyword).toLowerCase();
    const list = kw ? store.users.filter(u => u.active && !u.deactivated && u._id !== me._id && u.userFullName.toLowerCase().includes(kw)) : [];
    ok(res, { users: list.map(u => ctx.userJson(u)), ...links(req) });
  }));

  // Promotions: created by the hub's owner or admins with an image; live from startTime for expiry hours.
  post('createPromo', withUser((req, res, me) => {
    const b = req.body, h = hubFor(res, b.hubId, me, 'CA'), f = image(req), start = Date.parse(b.startTime);
    if (!h) return;
    if (!text(b.title) || !text(b.details)) return fail(res, 'Please write the title and the details of the promotion.');
    if (!(ctx.num(b.expiry) > 0)) return fail(res, 'Please choose how long the promotion runs.');
    if (!f) return fail(res, 'Please choose an image for the promotion.');
    const p = { _id: ctx.newId(), hubId: h._id, userId: me._id, title: text(b.title), details: text(b.details), expiry: Number(b.expiry),
      startTime: new Date(isNaN(start) ? Date.now() : start).toISOString(), promoFiles: [ctx.saveFile(f, 'promoFiles')], deviceType: b.deviceType || '', createdAt: ctx.now() };
    store.promos.push(p);
    hubReply(req, res, { promotion: promoJson(p, me), message: msg('Your promotion has been added.') });
  }));
  const promoFor = (res, b, me) => {
    const p = store.promos.find(x => x._id === b.promoId && (!b.hubId || x.hubId === b.hubId));
    if (p && promoJson(p, me).editable) return p;
    fail(res, p ? 'You can only change your own promotions.' : 'This promotion is no longer available.');
  };
  post('editPromo', withUser((req, res, me) => {
    const b = req.body, p = promoFor(res, b, me), f = image(req);
    if (!p) return;
    if (!text(b.title) || !text(b.details)) return fail(res, 'Please write the title and the details of the promotion.');
    Object.assign(p, { title: text(b.title), details: text(b.details) });
    if (f) p.promoFiles = [ctx.saveFile(f, 'promoFiles')];
    hubReply(req, res, { promotion: promoJson(p, me), message: msg('Your promotion has been updated.') });
  }));
  post('deletePromo', withUser((req, res, me) => {
    const p = promoFor(res, req.body, me);
    if (!p) return;
    store.promos = store.promos.filter(x => x !== p);
    ok(res, { message: msg('Your promotion has been deleted.') });
  }));
  post('promotionDetails', withUser((req, res, me) => {
    const p = store.promos.find(x => x._id === req.body.promoId);
    if (!p) return fail(res, 'This promotion is no longer available.');
    const promotion = promoJson(p, me);
    hubReply(req, res, { promotion, editable: promotion.editable });
  }));
  post('hubPromos', withUser((req, res, me) => {
    const h = hubFor(res, req.body.hubId, me);
    if (h) hubReply(req, res, { promos: ctx.page(hubPromos(h), req.body.index).map(p => promoJson(p, me)) });
  }));
  post('listAllPromos', withUser((req, res, me) => {
    const h = hubFor(res, req.body.hubId, me);
    if (h) hubReply(req, res, { promos: hubPromos(h, true).map(p => promoJson(p, me)) });
  }));

  // Chats: two users' chats (made by the socket's "room generate") and the hubs' group chats.
  ctx.chatOf = id => store.chats.find(c => c._id === id);
  ctx.inChat = (c, id) => !!c && !!ctx.user(id) && (c.users.includes(id) || (!!c.hubId && !!hubOf(c.hubId)));
  ctx.roomSockets = id => Object.keys((ctx.io.sockets.adapter.rooms[id] || {}).sockets || {}).map(s => ctx.io.sockets.connected[s]).filter(Boolean);
  ctx.chatUsers = c => users([...new Set([...c.users, ...c.messages.map(m => m.sender)])]);
  ctx.chatMsgJson = (m, req) => {
    const u = ctx.user(m.sender) || {}, l = ctx.hubLinks(req);
    return { _id: m._id, sender: m.sender, senderId: m.sender, chatId: m.chatId, message: m.message, file: m.file, createdAt: m.createdAt,
      sentTime: m.createdAt, chatTime: m.createdAt, chatOrderDate: m.createdAt, senderName: u.userFullName, userName: u.userFullName,
      senderPic: u.profilePicture || '', userImage: u.profilePicture ? l.profilePicLink + u.profilePicture : '',
      profilePicLink: l.profilePicLink, chatFileLink: l.chatFileLink, chatFileThumbLink: l.chatFileThumbLink };
  };

  // The caller's two-user chats with messages, latest first: "inbox" with people they follow, "other" with the rest.
  post('messageList', withUser((req, res, me) => {
    const last = c => c.messages[c.messages.length - 1];
    const list = store.chats.filter(c => !c.hubId && c.users.includes(me._id) && c.messages.length
      && (req.body.type === 'other') !== c.users.some(id => id !== me._id && me.following.includes(id)))
      .sort((x, y) => last(y).createdAt.localeCompare(last(x).createdAt));
    ok(res, { chats: ctx.page(list, req.body.index).map(c => ({ _id: c._id, users: users(c.users),
      unread: c.messages.filter(m => m.sender !== me._id && !m.readBy.includes(me._id)).length,
      messages: [{ ...last(c), readBy: undefined, sender: ctx.userJson(ctx.user(last(c).sender)) }] })), ...links(req) });
  }));

  // On CHAT_BASE_URL: served at the root and under /api/, so either mapping of that URL reaches it.
  app.post(['/chatFileUpload', '/api/chatFileUpload'], withUser((req, res, me) => {
    const b = req.body, c = ctx.chatOf(b.chatId), f = (req.files || []).find(x => x.fieldname === 'chatFile');
    if (!ctx.inChat(c, me._id) || (b.senderId && b.senderId !== me._id)) return fail(res, 'This chat is not available.');
    if (!f) return fail(res, 'Please choose a file.');
    const m = { _id: ctx.newId(), chatId: c._id, sender: me._id, message: '', file: ctx.saveFile(f, 'chatFiles'), createdAt: ctx.now(),
      readBy: [...new Set([me._id, ...ctx.roomSockets(c._id).map(s => s.userId)])] };
    c.messages.push(m);
    ctx.io.to(c._id).emit('new file', ctx.chatMsgJson(m, req));
    ok(res, { chat: ctx.chatMsgJson(m, req), message: msg('Your file has been sent.') });
  }));
};
