/*
 * Stand-in for JBoss AS, the EJB container that the blackjack beans were
 * written for; it is not JBoss and does only what the project's calls need.
 * It starts one node: JBoss's naming server (jnp) on one address and port,
 * and every bean of the META-INF/ejb-jar.xml on the classpath deployed under
 * the names of META-INF/jboss.xml: stateless session beans behind remote
 * homes over RMI on the same address, CMP 2.x entity beans behind in-VM local
 * homes whose state lives in a JDBC database (-Ddb.url, an in-process HSQLDB
 * by default). What a remote call touched is written back when it ends.
 *
 * Usage: java jboss.Node -b ADDRESS -p PORT
 */
package jboss;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.ejb.DuplicateKeyException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.SessionContext;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.naming.spi.ObjectFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import javassist.util.proxy.ProxyFactory;
import javassist.util.proxy.ProxyObject;

import org.jnp.server.Main;
import org.jnp.server.NamingBeanImpl;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Node implements ObjectFactory {

    private static RMIServerSocketFactory sockets;
    private static Connection db;
    /** Local homes by JNDI name; the names are bound as references to them */
    private static final Map<String, Object> localHomes = new HashMap<>();
    /** Every exported object, kept reachable: jnp holds only their stubs' bytes */
    private static final List<Remote> exported = new ArrayList<>();
    /** The entities that the running remote call found or created */
    private static final ThreadLocal<List<Entity>> touched = ThreadLocal.withInitial(ArrayList::new);

    public static void main(String[] args) throws Exception {
        String address = "127.0.0.1";
        int port = 1099;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("-b")) address = args[i + 1];
            if (args[i].equals("-p")) port = Integer.parseInt(args[i + 1]);
        }
        System.setProperty("java.rmi.server.hostname", address);
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.jnp.interfaces.NamingContextFactory");
        System.setProperty(Context.URL_PKG_PREFIXES, "org.jboss.naming:org.jnp.interfaces");
        InetAddress bind = InetAddress.getByName(address);
        sockets = p -> new ServerSocket(p, 50, bind);
        db = DriverManager.getConnection(System.getProperty("db.url", "jdbc:hsqldb:mem:blackjack"), "SA", "");

        NamingBeanImpl naming = new NamingBeanImpl();
        naming.start();
        deploy(new InitialContext());
        Main jnp = new Main();
        jnp.setNamingInfo(naming);
        jnp.setBindAddress(address);
        jnp.setRmiBindAddress(address);
        jnp.setRmiPort(port - 1); // as JBoss, 1099 and 1098: a client with a stale naming stub reconnects
        jnp.setPort(port);
        jnp.start();
        System.out.println("Node started on " + address + ":" + port);
    }

    private static void deploy(Context ctx) throws Exception {
        ClassLoader cl = Node.class.getClassLoader();
        Map<String, String> names = new HashMap<>();
        for (Element e : elements(cl, "META-INF/jboss.xml")) {
            names.put(text(e, "ejb-name"), text(e, e.getTagName().equals("session") ? "jndi-name" : "local-jndi-name"));
        }
        for (Element e : elements(cl, "META-INF/ejb-jar.xml")) {
            String name = names.getOrDefault(text(e, "ejb-name"), text(e, "ejb-name"));
            Class<?> bean = cl.loadClass(text(e, "ejb-class"));
            if (e.getTagName().equals("session")) {
                SessionHome home = new SessionHome(bean, cl.loadClass(text(e, "remote")));
                ctx.bind(name, export((Remote) proxy(cl.loadClass(text(e, "home")), home)));
            } else {
                EntityHome home = new EntityHome(text(e, "ejb-name"), bean, cl.loadClass(text(e, "local")), text(e, "primkey-field"));
                localHomes.put(name, proxy(cl.loadClass(text(e, "local-home")), home));
                ctx.bind(name, new Reference(text(e, "local-home"), new StringRefAddr("local-home", name), Node.class.getName(), null));
            }
            System.out.println("Deployed " + text(e, "ejb-name") + " as " + name);
        }
    }

    /** Resolves the reference bound at a local home's name to the home */
    public Object getObjectInstance(Object ref, Name name, Context ctx, Hashtable<?, ?> env) {
        return localHomes.get(((Reference) ref).get(0).getContent());
    }

    /** The session and entity elements of a descriptor */
    private static List<Element> elements(ClassLoader cl, String resource) throws Exception {
        org.w3c.dom.Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(cl.getResource(resource).toString());
        List<Element> list = new ArrayList<>();
        for (String tag : new String[] {"session", "entity"}) {
            NodeList nodes = doc.getElementsByTagName(tag);
            for (int i = 0; i < nodes.getLength(); i++) list.add((Element) nodes.item(i));
        }
        return list;
    }

    private static String text(Element e, String tag) {
        NodeList nodes = e.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    private static Object proxy(Class<?> type, InvocationHandler handler) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
    }

    private static Remote export(Remote object) throws RemoteException {
        exported.add(object);
        return UnicastRemoteObject.exportObject(object, 0, null, sockets);
    }

    /** Runs the bean's method of that name, with the parameters of m, throwing what the bean throws */
    private static Object call(Object bean, String name, Method m, Object[] args) throws Throwable {
        try {
            return bean.getClass().getMethod(name, m.getParameterTypes()).invoke(bean, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** Writes back the entities that the call touched, as at commit */
    private static void store() throws Exception {
        for (Entity e : touched.get()) {
            update("UPDATE \"" + e.table + "\" SET state = ? WHERE pk = ?", bytes(e.fields), e.key);
        }
        touched.get().clear();
    }

    private static void update(String sql, Object... params) throws SQLException {
        synchronized (db) {
            try (PreparedStatement s = db.prepareStatement(sql)) {
                for (int i = 0; i < params.length; i++) s.setObject(i + 1, params[i]);
                s.executeUpdate();
            }
        }
    }

    private static byte[] bytes(Object o) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(b)) {
            out.writeObject(o);
        }
        return b.toByteArray();
    }

    /** A stateless session bean's remote home: create() makes the bean once and hands out its remote object */
    private static class SessionHome implements InvocationHandler {
        private final Class<?> bean;
        private final Class<?> remote;
        private Remote stub;

        SessionHome(Class<?> bean, Class<?> remote) {
            this.bean = bean;
            this.remote = remote;
        }

        public synchronized Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
            if (m.getDeclaringClass() == Object.class) return m.invoke(this, args);
            if (stub == null) {
                Object instance = bean.getConstructor().newInstance();
                bean.getMethod("setSessionContext", SessionContext.class).invoke(instance, (Object) null);
                bean.getMethod("ejbCreate").invoke(instance);
                stub = export((Remote) proxy(remote, (p, method, a) -> {
                    try {
                        return call(instance, method.getName(), method, a);
                    } finally {
                        store();
                    }
                }));
            }
            return stub;
        }
    }

    /** One entity: its table, key, CMP fields and the bean instance that holds them */
    private static class Entity {
        String table;
        String key;
        Map<String, Object> fields;
        Object bean;
    }

    /** A CMP entity bean's local home: create(...) and findByPrimaryKey over one table */
    private static class EntityHome implements InvocationHandler {
        private final String table;
        private final Class<?> cmp;
        private final Class<?> local;
        private final String primaryKey;

        EntityHome(String table, Class<?> bean, Class<?> local, String primaryKey) throws SQLException {
            ProxyFactory factory = new ProxyFactory();
            factory.setSuperclass(bean);
            factory.setFilter(m -> Modifier.isAbstract(m.getModifiers()));
            this.table = table;
            this.cmp = factory.createClass();
            this.local = local;
            this.primaryKey = primaryKey;
            update("CREATE TABLE IF NOT EXISTS \"" + table + "\" (pk VARCHAR(255) PRIMARY KEY, state VARBINARY(65536))");
        }

        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
            if (m.getDeclaringClass() == Object.class) return m.invoke(this, args);
            Entity entity;
            if (m.getName().equals("create")) {
                entity = instance(new HashMap<>());
                call(entity.bean, "ejbCreate", m, args);
                entity.key = (String) entity.fields.get(primaryKey);
                try {
                    update("INSERT INTO \"" + table + "\" VALUES (?, ?)", entity.key, bytes(entity.fields));
                } catch (SQLIntegrityConstraintViolationException e) {
                    throw new DuplicateKeyException(entity.key);
                }
                call(entity.bean, "ejbPostCreate", m, args);
            } else {
                entity = instance(load((String) args[0]));
                entity.key = (String) args[0];
            }
            touched.get().add(entity);
            return proxy(local, (p, method, a) -> call(entity.bean, method.getName(), method, a));
        }

        @SuppressWarnings("unchecked")
        private Map<String, Object> load(String key) throws Exception {
            synchronized (db) {
                try (PreparedStatement s = db.prepareStatement("SELECT state FROM \"" + table + "\" WHERE pk = ?")) {
                    s.setString(1, key);
                    ResultSet r = s.executeQuery();
                    if (!r.next()) throw new ObjectNotFoundException(key);
                    return (Map<String, Object>) new ObjectInputStream(new ByteArrayInputStream(r.getBytes(1))).readObject();
                }
            }
        }

        /** A concrete bean whose abstract accessors read and write the fields */
        private Entity instance(Map<String, Object> fields) throws Exception {
            Entity e = new Entity();
            e.table = table;
            e.fields = fields;
            e.bean = cmp.getConstructor().newInstance();
            ((ProxyObject) e.bean).setHandler((self, m, proceed, args) -> {
                String field = Character.toLowerCase(m.getName().charAt(3)) + m.getName().substring(4);
                if (args.length == 0) return fields.get(field);
                fields.put(field, args[0]);
                return null;
            });
            return e;
        }
    }
}
