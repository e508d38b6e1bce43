// Stand-in for the app's backend: accounts, users, follows, notifications, categories and the mailbox.
module.exports = function (ctx) {
  const { app, store, ok, fail, msg, withUser, userJson, links } = ctx;
  const post = (p, f) => app.post('/api/' + p, f), get = (p, f) => app.get('/api/' + p, f);
  const clean = e => String(e || '').trim().toLowerCase();
  const byEmail = e => store.users.find(u => u.email === clean(e));
  const mail = (req, email, subject, route, token) =>
    store.mails.push({ email, subject, link: `${ctx.baseUrl(req)}/${route}?token=${token}`, createdAt: ctx.now() });
  // "MM/dd/yyyy" (register, Facebook) or "dd/MM/yyyy" (profile edit) -> ISO date; "" when empty, null when unreadable.
  const dob = (s, dayFirst) => {
    if (!String(s || '').trim()) return '';
    const m = /^(\d{1,2})\/(\d{1,2})\/(\d{4})$/.exec(String(s).trim());
    if (!m) return null;
    const [d, mo] = dayFirst ? [m[1], m[2]] : [m[2], m[1]];
    return `${m[3]}-${mo.padStart(2, '0')}-${d.padStart(2, '0')}T00:00:00.000Z`;
  };
  const newUser = (b, email, loginType) => {
    const u = { _id: ctx.newId(), userFullName: String(b.userFullName).trim(), email, password: b.password || '', dob: dob(b.dob) || '',
      gender: b.gender || '', userType: 'U', loginType, status: 'Y', profilePicture: b.profilePicture || '', place: ctx.place(b.lat, b.lng, b.location || ''),
      following: [], active: loginType !== 'N', createdAt: ctx.now() };
    store.users.push(u);
    return u;
  };
  const session = (req, res, u) => {
    const token = ctx.token();
    store.tokens[token] = u._id;
    if (req.body.fcmToken) u.fcmToken = req.body.fcmToken; // the device's FCM push token; a login without one keeps it
    ok(res, { user: userJson(u, true), accessToken: token, img_link: links(req).profilePicLink });
  };
  const follows = (me, u) => !!me && me.following.includes(u._id);
  const people = () => store.users.filter(u => u.active && !u.deactivated);
  const row = (u, me) => ({ ...userJson(u), followStatus: follows(me, u), followingStatus: follows(me, u),
    leakCount: store.leaks.filter(l => l.userId === u._id && ctx.live(l)).length });
  const followersOf = u => people().filter(x => x.following.includes(u._id));
  const followingOf = u => u.following.map(ctx.user).filter(x => x && x.active && !x.deactivated);

  post('register', (req, res) => {
    const b = req.body, email = clean(b.email);
    if (!String(b.userFullName || '').trim() || !email || !b.password) return fail(res, 'Name, email and password are required.');
    if (!/^\S+@\S+\.\S+$/.test(email)) return fail(res, 'Please enter a valid email address.');
    if (dob(b.dob) === null) return fail(res, 'Please enter a valid date of birth.');
    if (byEmail(email)) return fail(res, 'This email is already registered.');
    const u = newUser(b, email, 'N');
    u.activationToken = ctx.token();
    mail(req, email, 'Activate your account', 'activation', u.activationToken);
    ok(res, { message: msg('You have registered successfully. Please check your email to activate your account.') });
  });

  post('activation', (req, res) => {
    const u = store.users.find(x => x.activationToken && x.activationToken === req.body.accessToken);
    if (!u) return fail(res, 'This activation link is invalid or has already been used.');
    u.active = true;
    delete u.activationToken;
    ok(res, { message: msg('Your account has been activated.') });
  });

  post('login', (req, res) => {
    const u = byEmail(req.body.email);
    if (!u || !u.password || u.password !== req.body.password) return fail(res, 'Invalid email or password.');
    if (!u.active) return fail(res, 'Please activate your account from the link sent to your email.');
    if (u.deactivated) return fail(res, 'This account has been deactivated.');
    session(req, res, u);
  });

  // Facebook (loginType "F") or another service: the user with that service id or email, else a new active account.
  post('socialRegister', (req, res) => {
    const b = req.body, email = clean(b.email), type = b.loginType || 'F';
    if (!b.fbId) return fail(res, 'The social account id is missing.');
    let u = store.users.find(x => x.fbId === b.fbId) || (email && byEmail(email));
    if (!u) {
      if (!email || !String(b.userFullName || '').trim()) return fail(res, 'Please complete your registration.');
      if (dob(b.dob) === null) return fail(res, 'Please enter a valid date of birth.');
      u = newUser(b, email, type);
    }
    if (u.deactivated) return fail(res, 'This account has been deactivated.');
    u.fbId = b.fbId;
    u.active = true;
    session(req, res, u);
  });

  post('forgotPassword', (req, res) => {
    const u = byEmail(req.body.email);
    if (!u) return fail(res, 'No account is registered with this email.');
    u.resetToken = ctx.token();
    mail(req, u.email, 'Reset your password', 'resetPassword', u.resetToken);
    ok(res, { message: msg('A link to reset your password has been sent to your email.') });
  });

  post('resetPassword', (req, res) => {
    const u = store.users.find(x => x.resetToken && x.resetToken === req.body.accessToken);
    if (!u) return fail(res, 'This reset link is invalid or has already been used.');
    if (!req.body.password) return fail(res, 'Please enter a new password.');
    u.password = req.body.password;
    delete u.resetToken;
    ok(res, { message: msg('Your password has been reset. Please log in with the new password.') });
  });

  post('logout', withUser((req, res) => {
    delete store.tokens[ctx.tokenOf(req)];
    ok(res, { message: msg('You have logged out.') });
  }));

  get('deactivate', withUser((req, res, me) => {
    me.deactivated = true;
    for (const t in store.tokens) if (store.tokens[t] === me._id) delete store.tokens[t];
    ok(res, { message: msg('Your account has been deactivated.') });
  }));

  get('removeProfilePicture', withUser((req, res, me) => {
    me.profilePicture = '';
    ok(res, { user: userJson(me, true), ...links(req), message: msg('Your profile picture has been removed.') });
  }));

  post('updateProfilePicture', withUser((req, res, me) => {
    const file = (req.files || [])[0];
    if (!file || !ctx.mime(file).startsWith('image')) return fail(res, 'Please choose a picture.');
    me.profilePicture = ctx.save(file, 'profilePicture');
    ok(res, { user: userJson(me, true), ...links(req), message: msg('Your profile picture has been updated.') });
  }));

  post('updateProfile', withUser((req, res, me) => {
    const b = req.body, email = clean(b.email) || me.email, date = dob(b.dob, true);
    if (!String(b.userFullName || '').trim()) return fail(res, 'Please enter your name.');
    if (date === null) return fail(res, 'Please enter a valid date of birth.');
    if (email !== me.email && byEmail(email)) return fail(res, 'This email is already registered.');
    Object.assign(me, { userFullName: b.userFullName.trim(), email, dob: date, gender: b.gender || me.gender });
    if (b.lat !== undefined) me.place = ctx.place(b.lat, b.lng, b.location || '');
    ok(res, { user: userJson(me, true), img_link: links(req).profilePicLink, message: msg('Your profile has been updated.') });
  }));

  post('changePassword', withUser((req, res, me) => {
    if (me.password !== req.body.oldPassword) return fail(res, 'The old password is wrong.');
    if (!req.body.password) return fail(res, 'Please enter a new password.');
    me.password = req.body.password;
    ok(res, { message: msg('Your password has been changed.') });
  }));

  post('userFollow', withUser((req, res, me) => {
    const u = ctx.user(req.body.followeeId), on = String(req.body.followStatus) === 'true';
    if (!u || !u.active || u.deactivated) return fail(res, 'This user is not available.');
    if (u._id === me._id) return fail(res, "You can't follow yourself.");
    const was = follows(me, u);
    me.following = me.following.filter(id => id !== u._id).concat(on ? [u._id] : []);
    if (on && !was) ctx.notify(u._id, me, 'FU');
    ok(res, { followStatus: on, message: msg(on ? `You are following ${u.userFullName}.` : `You have unfollowed ${u.userFullName}.`) });
  }));

  post('otherUserDetails', withUser((req, res, me) => {
    const u = ctx.user(req.body.userId);
    if (!u || !u.active || u.deactivated) return fail(res, 'This user is not available.');
    ok(res, { user: { ...row(u, me), followerCount: followersOf(u).length, followingCount: followingOf(u).length }, ...links(req) });
  }));

  // Leakers: other users with live leaks in the radius and category, nearest first.
  post('showLeaker', withUser((req, res, me) => {
    const b = req.body, kw = clean(b.keyword), leaks = ctx.findLeaks({ ...b, keyword: '' }, l => l.userId !== me._id);
    const rows = [...new Set(leaks.map(l => l.userId))].map(ctx.user).filter(u => u.active && !u.deactivated && (!kw || clean(u.userFullName).includes(kw)))
      .map(u => {
        const own = leaks.filter(l => l.userId === u._id), d = Math.min(...own.map(l => ctx.distanceTo(b, l.place)));
        return { leakerId: u._id, leakerName: u.userFullName, leakerPic: u.profilePicture, leakerBlocked: false, followStatus: follows(me, u),
          leakCount: own.length, leaksDistance: isFinite(d) ? d : '', leakerAddress: u.place, leaksCoords: own.map(l => l.place[0]) };
      }).sort((x, y) => (x.leaksDistance || 0) - (y.leaksDistance || 0));
    ok(res, { leakers: ctx.page(rows, b.index), ...links(req) });
  }));

  // Followers of the caller, with their live leaks in the radius and category and the nearest one's distance.
  post('searchFollowers', withUser((req, res, me) => {
    const b = req.body, kw = clean(b.keyword);
    const followers = followersOf(me).filter(u => !kw || clean(u.userFullName).includes(kw)).map(u => {
      const own = ctx.findLeaks({ ...b, keyword: '' }, l => l.userId === u._id);
      const d = own.length ? Math.min(...own.map(l => ctx.distanceTo(b, l.place))) : ctx.distanceTo(b, u.place);
      return { ...row(u, me), leakCount: own.length, leaksDistance: isFinite(d) ? d : '' };
    });
    ok(res, { followers: ctx.page(followers, b.index), ...links(req) });
  }));

  // type "L": whom the user follows; "F": the user's followers.
  post('otherUsersFL', withUser((req, res, me) => {
    const u = ctx.user(req.body.userId);
    if (!u) return fail(res, 'This user is not available.');
    const list = req.body.type === 'F' ? followersOf(u) : followingOf(u);
    ok(res, { users: ctx.page(list, req.body.index).map(x => row(x, me)), ...links(req) });
  }));
  get('userFollowing', withUser((req, res, me) => ok(res, { users: ctx.page(followingOf(me), req.query.index).map(x => row(x, me)), ...links(req) })));
  get('userFollower', withUser((req, res, me) => ok(res, { users: ctx.page(followersOf(me), req.query.index).map(x => row(x, me)), ...links(req) })));

  post('searchUser', withUser((req, res, me) => {
    const kw = clean(req.body.keyword), list = people().filter(u => u._id !== me._id && clean(u.userFullName).includes(kw));
    ok(res, { users: ctx.page(list, req.body.page).map(u => row(u, me)), ...links(req) });
  }));

  // The other users who signed up through that service.
  const friends = type => withUser((req, res, me) => ok(res, { ...links(req), socialFriends: people()
    .filter(u => u.loginType === type && u._id !== me._id).map(u => ({ ...userJson(u), followStatus: follows(me, u) })) }));
  post('facebookData', friends('F'));
  post('twitterData', friends('T'));

  get('notificationList', withUser((req, res, me) => {
    const list = store.notifications.filter(n => n.to === me._id).sort((a, b) => b._id.localeCompare(a._id));
    ok(res, { unreadCount: list.filter(n => n.readStatus === 'U').length, ...links(req), notifications: ctx.page(list, req.query.index).map(n => {
      const leak = n.leakId && store.leaks.find(l => l._id === n.leakId);
      return { _id: n._id, category: n.category, msg: n.msg, readStatus: n.readStatus, createdAt: n.createdAt, sender: userJson(ctx.user(n.from)),
        leakId: n.leakId || '', leak: leak ? ctx.leakJson(leak, me) : null, hubId: n.hubId || '' };
    }) });
  }));

  post('notificationReadStatus', withUser((req, res, me) => {
    const n = store.notifications.find(x => x._id === req.body.notification_id && x.to === me._id);
    if (!n) return fail(res, 'Notification not found.');
    n.readStatus = 'R';
    ok(res, { unreadCount: store.notifications.filter(x => x.to === me._id && x.readStatus === 'U').length });
  }));

  get('categoryAll', (req, res) => ok(res, { image_link: links(req).categoryPicLink, cat: store.categories }));

  // Mail stand-in: the activation and reset mails the server would have sent, oldest first.
  app.get('/mailbox', (req, res) => ok(res, { mails: store.mails.filter(m => !req.query.email || m.email === clean(req.query.email)) }));
};
