// Stand-in for afinal's FinalDb: an SQLite object store, one table per class (created on first
// use) holding the non-static fields of simple types; @Transient fields are left out. The key is
// the @Id field (else the field "id"); an int key is autoincrement and set back on save.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Transient;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FinalDb {
	private static Context owner;
	private static FinalDb instance;
	private final SQLiteDatabase db;
	private final Set<Class<?>> tables = new HashSet<Class<?>>();

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	// one open database per application
	public static synchronized FinalDb create(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || owner != app) {
			if (instance != null) {
				instance.db.close(); // the database of an earlier application
			}
			owner = app;
			instance = new FinalDb(app.openOrCreateDatabase("afinal.db", Context.MODE_PRIVATE, null));
		}
		return instance;
	}

	/**
	 * After the insert, the generated row id is written back into an int key field. In afinal,
	 * save leaves the entity's id unchanged, and saveBindId is the call that fills it in.
	 */
	public void save(Object entity) {
		Field id = idField(entity.getClass());
		long rowId = db.insert(table(entity.getClass()), null, values(entity, isInt(id) ? id : null));
		if (isInt(id) && rowId != -1) {
			set(id, entity, (int) rowId);
		}
	}

	public void update(Object entity) {
		Field id = idField(entity.getClass());
		db.update(table(entity.getClass()), values(entity, id), column(id) + " = ?", new String[] { String.valueOf(get(id, entity)) });
	}

	public void delete(Object entity) {
		Field id = idField(entity.getClass());
		db.delete(table(entity.getClass()), column(id) + " = ?", new String[] { String.valueOf(get(id, entity)) });
	}

	public void deleteByWhere(Class<?> clazz, String where) {
		db.delete(table(clazz), where, null);
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return query(clazz, null, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
		return query(clazz, where, null);
	}

	public <T> T findById(Object id, Class<T> clazz) {
		List<T> list = query(clazz, column(idField(clazz)) + " = ?", new String[] { String.valueOf(id) });
		return list.isEmpty() ? null : list.get(0);
	}

	private <T> List<T> query(Class<T> clazz, String where, String[] args) {
		List<T> list = new ArrayList<T>();
		Cursor c = db.query(table(clazz), null, where, args, null, null, "rowid");
		try {
			while (c.moveToNext()) {
				T entity = clazz.getDeclaredConstructor().newInstance();
				for (Field f : fields(clazz)) {
					int i = c.getColumnIndex(column(f));
					if (i == -1 || c.isNull(i)) {
						continue;
					}
					Class<?> t = f.getType();
					set(f, entity, t == String.class ? c.getString(i)
							: t == int.class || t == Integer.class ? Integer.valueOf(c.getInt(i))
							: Boolean.valueOf("true".equals(c.getString(i))));
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
		}
		return list;
	}

	// column values of entity, leaving out the field skip
	private ContentValues values(Object entity, Field skip) {
		ContentValues v = new ContentValues();
		for (Field f : fields(entity.getClass())) {
			if (f.equals(skip)) {
				continue;
			}
			Object o = get(f, entity);
			if (o == null) {
				v.putNull(column(f));
			} else if (o instanceof Boolean) {
				v.put(column(f), o.toString());
			} else if (o instanceof Integer) {
				v.put(column(f), (Integer) o);
			} else {
				v.put(column(f), (String) o);
			}
		}
		return v;
	}

	// the table name, creating the table on first use
	private String table(Class<?> clazz) {
		String name = clazz.getName().replace('.', '_');
		if (tables.add(clazz)) {
			Field id = idField(clazz);
			StringBuilder sql = new StringBuilder();
			for (Field f : fields(clazz)) {
				Class<?> t = f.getType();
				sql.append(sql.length() > 0 ? ", " : "").append(column(f)).append(
						t == String.class || t == Boolean.class ? " TEXT" : " INTEGER");
				if (f.equals(id)) {
					sql.append(isInt(id) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
				}
			}
			db.execSQL("CREATE TABLE IF NOT EXISTS " + name + " (" + sql + ")");
		}
		return name;
	}

	private static List<Field> fields(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : clazz.getDeclaredFields()) {
			Class<?> t = f.getType();
			// Only String, int, Integer and Boolean fields become columns here, so long, double,
			// float, Date and primitive boolean fields are not stored at all. afinal stores those
			// basic types too.
			if (!Modifier.isStatic(f.getModifiers()) && !f.isAnnotationPresent(Transient.class)
					&& (t == String.class || t == int.class || t == Integer.class || t == Boolean.class)) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static Field idField(Class<?> clazz) {
		for (Field f : fields(clazz)) {
			if (f.isAnnotationPresent(Id.class)) {
				return f;
			}
		}
		// The only fallback key here is a field named id. afinal also accepts a field named _id
		// when no @Id is present.
		for (Field f : fields(clazz)) {
			if (f.getName().equals("id")) {
				return f;
			}
		}
		throw new IllegalArgumentException(clazz.getName() + " has no id field");
	}

	private static String column(Field f) {
		Id id = f.getAnnotation(Id.class);
		return id != null && id.column().length() > 0 ? id.column() : f.getName();
	}

	private static boolean isInt(Field f) {
		return f.getType() == int.class || f.getType() == Integer.class;
	}

	private static Object get(Field f, Object entity) {
		try {
			return f.get(entity);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static void set(Field f, Object entity, Object value) {
		try {
			f.set(entity, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
