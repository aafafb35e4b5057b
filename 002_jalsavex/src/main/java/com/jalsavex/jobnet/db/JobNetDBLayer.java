package com.jalsavex.jobnet.db;

import com.jalsavex.hibernate.classes.DbItem;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Base of the jobnet layers. Each layer holds a session of its own, opened from the Hibernate
 * configuration file it is given; the file names the connection, the dialect and hbm2ddl.auto,
 * the jobnet records are mapped here. One session factory serves each file.
 */
public class JobNetDBLayer {

    /**
     * A plain HashMap; it is touched only inside the synchronized getSessionFactory.
     */
    private static final Map<String, SessionFactory> sessionFactories = new HashMap<String, SessionFactory>();

    protected final Session session;
    protected final String schedulerId;

    public JobNetDBLayer(final File configurationFile, final String schedulerId) {
        this.schedulerId = schedulerId;
        // Each layer has its own session, so objects loaded through one layer do not see changes
        // made through another until those are committed and read again.
        session = getSessionFactory(configurationFile).openSession();
    }

    public JobNetDBLayer(final File configurationFile) {
        this(configurationFile, null);
    }

    private static synchronized SessionFactory getSessionFactory(final File configurationFile) {
        // The key is the absolute path, so "a.xml" and "./a.xml" resolve to the same factory.
        final String key = configurationFile.getAbsolutePath();
        SessionFactory sessionFactory = sessionFactories.get(key);
        if (sessionFactory == null) {
            // Every record class is registered in every factory. A new mapped class has to be
            // added here, or its queries fail.
            sessionFactory = new Configuration().configure(configurationFile).addAnnotatedClass(JobNetPlanDBItem.class)
                    .addAnnotatedClass(JobNetNodeDBItem.class).addAnnotatedClass(JobNetEdgesDBItem.class)
                    .addAnnotatedClass(JobNetHistoryDBItem.class).addAnnotatedClass(JobNetCmdHistoryDBItem.class)
                    .addAnnotatedClass(EventsDBItem.class).addAnnotatedClass(ConditionsDBItem.class).buildSessionFactory();
            // A factory is stored only after it builds, so a failed build is retried on the next
            // call. A stored factory lasts as long as the JVM.
            sessionFactories.put(key, sessionFactory);
        }
        return sessionFactory;
    }

    public void beginTransaction() {
        session.beginTransaction();
    }

    public void commit() {
        session.getTransaction().commit();
    }

    public void saveOrUpdate(final DbItem item) {
        session.saveOrUpdate(item);
    }

    public void update(final DbItem item) {
        session.update(item);
    }

    public void closeSession() {
        // Closes only this layer's session; the shared factory stays open.
        session.close();
    }
}
