/*
 * Checks a user's credentials against a Domino server, then copies attributes from the matching
 * directory document into the user's property map. The public login(User, ...) first tests the
 * credentials through login(Properties, User), which opens and recycles a Notes session as that
 * user. Only if that succeeds does it open a second session, using the configured admin account or
 * the local session, and look for the document whose userfield item equals the user name. It
 * copies the selected items from that document, then derives the nickname from the cname fields
 * and may replace the username. The last user passed in is kept so that getProperty can return its
 * map.
 */
package org.zalmenex.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.DocumentCollection;
import lotus.domino.Item;
import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.NotesThread;
import lotus.domino.Session;

import org.zalmenex.web.handler.AuthBase;
import org.zalmenex.web.model.User;

public class DominoLogin implements AuthBase {
    /**
     * Set by every call to login(User, ...) and read by getProperty.
     */
    private User user;

    public Map<String, String> getProperty() {
        // Falls back to an empty Properties, cast through raw types to a String map, when there is
        // no user or the user has no map.
        return user != null && user.getProperty() != null ? user.getProperty() : (Map<String, String>) (Map) new Properties();
    }

    /**
     * Returns the same User it was given, with its login flag, property map, nickname and username
     * possibly changed. A user already marked as logged in skips the credential check and goes
     * straight to the attribute lookup.
     */
    @Override
    public User login(User user, HttpServletRequest request, Properties property) {
        Session session = null;
        // Notes calls need an initialised Notes thread; the matching stermThread runs on both
        // branches of the isLogin test below.
        NotesThread.sinitThread();
        // The map must exist because the steps below call get and putAll on it.
        if (user.getProperty() == null) {
            user.setProperty(new Properties());
        }
        if (!user.isLogin()) {
            user.setLogin(login(property, user));
        }
        this.user = user;
        Database db = null;
        // When "user" is configured, it names a key in the user's property map whose value is
        // matched against the directory. For example, user=mail with the map {mail: a@b} matches
        // "a@b". Otherwise the login username is matched.
        String userName = (property.getProperty("user") != null) ? user.getProperty().get(property.getProperty("user")) : user.getUsername();
        if (user.isLogin()) {
            try {
                String ip = property.getProperty("ip");
                // The mere presence of "local", whatever its value, selects the default local
                // session. Otherwise the session authenticates with the admin credentials from the
                // configuration.
                if (property.getProperty("local") == null) {
                    session = NotesFactory.createSession(ip, (String) property.get("admin"), (String) property.get("password"));
                } else {
                    session = NotesFactory.createSession();
                }

                db = session.getDatabase(session.getServerName(), (String) property.get("database"));
                String exattr = property.getProperty("exattr");
                String attr = property.getProperty("attr");
                String userfield = property.getProperty("userfield");
                if (db != null) {
                    DocumentCollection documentList = null;
                    String search = property.getProperty("search");
                    // The "search" value only acts as a switch here. The formula itself always
                    // compares userfield with the user name. Without it, every document in the
                    // database is walked.
                    if (search != null && search.length() > 0) {
                        // escape the user name for use inside a Notes formula string
                        String safeName = userName == null ? null : userName.replace("\\", "\\\\").replace("\"", "\\\"");
                        documentList = db.search(userfield + "=\"" + safeName + "\"");
                    } else {
                        documentList = db.getAllDocuments();
                    }
                    if (documentList != null) {
                        Document doc = documentList.getFirstDocument();
                        outer:
                        while (doc != null) {
                            // Items are gathered into tempProperty for each document. The
                            // collected values reach the user map only if one of that document's
                            // items matched the user; otherwise they are discarded.
                            Vector items = doc.getItems();
                            Item item = null;
                            boolean find = false;
                            Properties tempProperty = new Properties();
                            for (int j = 0; j < items.size(); j++) {
                                item = (Item) items.elementAt(j);
                                // Both the item name and its value are compared
                                // case-insensitively. A matching item is kept whatever attr says,
                                // though exattr can still drop it.
                                if (item.getName().equalsIgnoreCase(userfield) && item.getValueString() != null && item.getValueString().equalsIgnoreCase(userName)) {
                                    find = true;
                                } else if (attr != null && attr.indexOf(item.getName()) < 0) {
                                    continue;
                                }
                                if (exattr != null && exattr.indexOf(item.getName()) >= 0) {
                                    continue;
                                }
                                if (item != null && item.getType() == Item.TEXT) {
                                    tempProperty.put(item.getName(), item.getValueString());
                                } else if (item != null && item.getType() == Item.DATETIMES) {
                                    tempProperty.put(item.getName(), item.getDateTimeValue().toString());
                                } else if (item != null && item.getType() == Item.NUMBERS) {
                                    // getValueInteger yields an integer, so fractional parts of
                                    // numbers are not kept.
                                    tempProperty.put(item.getName(), String.valueOf(item.getValueInteger()));
                                } else {
                                    // Other item types are tried as strings; an item whose
                                    // conversion throws is left out.
                                    try {
                                        tempProperty.put(item.getName(), item.getValueString());
                                    } catch (Exception ex) {
                                    }
                                }
                            }
                            // The first matching document wins, and later documents are not read.
                            if (find) {
                                user.getProperty().putAll((Map) tempProperty);
                                break outer;
                            } else {
                                doc = documentList.getNextDocument();
                            }

                        }
                    }
                }
            } catch (NotesException e) {
                // Notes errors are printed and swallowed. The user is still returned with whatever
                // properties were gathered before the failure.
                e.printStackTrace();
            } finally {
                if ((db != null)) {
                    try {
                        db.recycle();
                    } catch (NotesException e) {
                        e.printStackTrace();
                    }
                }
                if (session != null) {
                    try {
                        session.recycle();
                    } catch (NotesException e) {
                        e.printStackTrace();
                    }
                }
                // The thread is terminated last, after the Domino objects have been recycled.
                NotesThread.stermThread();
            }
        } else {
            // No Notes objects were created on this branch, so only the thread needs ending.
            NotesThread.stermThread();
        }

        // The nickname is built only when it is unset. cname may list comma-separated fields,
        // whose values are concatenated without a separator: cname "a,b" with {a: Li, b: Wei}
        // gives "LiWei". A missing field appends "null".
        if (property.getProperty("cname") != null && user.getNickname() == null) {
            String cname = property.getProperty("cname");
            StringBuffer strb = new StringBuffer();
            //定义中文姓名字段
            if (cname.indexOf(",") >= 0) {
                String[] fields = cname.split(",");
                for (String field : fields) {
                    strb.append(user.getProperty().get(field));
                }
            } else {
                strb.append(user.getProperty().get(cname));
            }
            user.setNickname(strb.toString());
        }
        // "username" names a property key whose value, when present, replaces the login username.
        if (property.getProperty("username") != null && user.getProperty().get(property.getProperty("username")) != null) {
            user.setUsername(user.getProperty().get(property.getProperty("username")));
        }
        return user;
    }


    /**
     * Returns true when a session can be created with the user's own name and password, and false
     * on a NotesException. The session is recycled at once because only its creation matters. With
     * "local" set, the default session is opened and the user's credentials are not passed.
     */
    public boolean login(Properties property, User user) {
        Session session = null;
        boolean login = false;
        String ip = property.getProperty("ip");
        try {
            if (property.getProperty("local") == null) {
                session = NotesFactory.createSession(ip, user.getUsername(), user.getPassword());
            } else {
                session = NotesFactory.createSession();
            }
            if (session != null) {
                login = true;
            }
        } catch (NotesException ex) {
            login = false;
        } finally {
            if (session != null) {
                try {
                    session.recycle();
                } catch (NotesException e) {
                    e.printStackTrace();
                }
            }
        }
        return login;
    }


    /**
     * Lists configuration keys with their display labels; a new list is built on every call.
     */
    @Override
    public List<Parameter> getParams() {
        List<Parameter> paramList = new ArrayList<Parameter>();
        paramList.add(new Parameter("ip", "Domino服务器地址"));
        paramList.add(new Parameter("database", "Domino服务器数据名称，默认为names.nsf"));
        paramList.add(new Parameter("admin", "Domino服务器管理员账号"));
        paramList.add(new Parameter("password", "Domino服务器管理员密码"));
        paramList.add(new Parameter("userfield", "Domino服务器管理员密码"));
        return paramList;
    }
}
