/*
 * Maps the FloEmoji model onto a SQLite table named FloEmoji with three text columns, id, name and
 * image, where id is the primary key. The three static properties are the column handles used by
 * queries, and ALL_COLUMN_PROPERTIES lists them in the same order as the insert statement's
 * placeholders. Writes go through the bind methods, which turn a model into ContentValues or into
 * bound statement parameters. Reads go through loadFromCursor, which fills a model made by
 * newInstance. Row identity, used by exists and by update and delete clauses, comes only from the
 * id column.
 */
package com.obrivia.app.features.conversation.emojis;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public final class FloEmoji_Table extends ModelAdapter<FragmentEmoGif.FloEmoji> {
    public static final Property<String> id = new Property<>(FragmentEmoGif.FloEmoji.class, "id");

    public static final Property<String> name = new Property<>(FragmentEmoGif.FloEmoji.class, "name");

    public static final Property<String> image = new Property<>(FragmentEmoGif.FloEmoji.class, "image");

    /**
     * Order here is id, name, image, matching both the insert SQL and the parameter offsets in
     * bindToInsertStatement; reordering one without the others would put values in the wrong
     * columns.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id, name, image};

    @Override
    public final Class<FragmentEmoGif.FloEmoji> getModelClass() {
        return FragmentEmoGif.FloEmoji.class;
    }

    @Override
    public final String getTableName() {
        return "`FloEmoji`";
    }

    @Override
    public final BaseProperty getProperty(String name) {
        // Quoting first lets callers pass either id or `id`; any name other than the three columns
        // throws rather than returning null.
        String quoted = QueryBuilder.quoteIfNeeded(name);
        switch (quoted) {
            case "`id`":
                return id;
            case "`name`":
                return FloEmoji_Table.name;
            case "`image`":
                return image;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    public FloEmoji_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final void bindToInsertValues(ContentValues values, FragmentEmoGif.FloEmoji model) {
        // The null checks yield the same value either way, so a null field is stored as SQL NULL
        // in that column.
        values.put("id", model.id != null ? model.id : null);
        values.put("name", model.name != null ? model.name : null);
        values.put("image", model.image != null ? model.image : null);
    }

    @Override
    public final void bindToContentValues(ContentValues values, FragmentEmoGif.FloEmoji model) {
        // Updates and inserts write the same three columns, so both share one binding.
        bindToInsertValues(values, model);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, FragmentEmoGif.FloEmoji model, int start) {
        // Statement parameters are 1-based and offset by start, so with start 0 id binds to 1,
        // name to 2 and image to 3; a caller with earlier parameters passes their count as start.
        if (model.id != null) {
            statement.bindString(start + 1, model.id);
        } else {
            statement.bindNull(start + 1);
        }
        if (model.name != null) {
            statement.bindString(start + 2, model.name);
        } else {
            statement.bindNull(start + 2);
        }
        if (model.image != null) {
            statement.bindString(start + 3, model.image);
        } else {
            statement.bindNull(start + 3);
        }
    }

    @Override
    public final void bindToStatement(DatabaseStatement statement, FragmentEmoGif.FloEmoji model) {
        bindToInsertStatement(statement, model, 0);
    }

    @Override
    public final String getInsertStatementQuery() {
        return "INSERT INTO `FloEmoji`(`id`,`name`,`image`) VALUES (?,?,?)";
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `FloEmoji`(`id`,`name`,`image`) VALUES (?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // Each column is TEXT and id is the primary key, so at most one row can exist per non-null
        // id.
        return "CREATE TABLE IF NOT EXISTS `FloEmoji`(`id` TEXT,`name` TEXT,`image` TEXT, PRIMARY KEY(`id`));";
    }

    @Override
    public final void loadFromCursor(Cursor cursor, FragmentEmoGif.FloEmoji model) {
        // getColumnIndex returns -1 when the cursor's projection lacks the column; both that case
        // and a stored NULL set the field to null, so a partial projection clears fields it did
        // not select.
        int index_Id = cursor.getColumnIndex("id");
        if (index_Id != -1 && !cursor.isNull(index_Id)) {
            model.id = cursor.getString(index_Id);
        } else {
            model.id = null;
        }
        int index_Name = cursor.getColumnIndex("name");
        if (index_Name != -1 && !cursor.isNull(index_Name)) {
            model.name = cursor.getString(index_Name);
        } else {
            model.name = null;
        }
        int index_Image = cursor.getColumnIndex("image");
        if (index_Image != -1 && !cursor.isNull(index_Image)) {
            model.image = cursor.getString(index_Image);
        } else {
            model.image = null;
        }
    }

    @Override
    public final boolean exists(FragmentEmoGif.FloEmoji model, DatabaseWrapper wrapper) {
        // Runs a count query over the table restricted to this model's id, so two models with the
        // same id count as the same row whatever their name or image.
        return SQLite.selectCountOf()
                .from(FragmentEmoGif.FloEmoji.class)
                .where(getPrimaryConditionClause(model))
                .hasData(wrapper);
    }

    @Override
    public final ConditionGroup getPrimaryConditionClause(FragmentEmoGif.FloEmoji model) {
        ConditionGroup clause = ConditionGroup.clause();
        // The key clause is the single condition id equals model.id; name and image never take
        // part in matching.
        clause.and(id.eq(model.id));
        return clause;
    }

    @Override
    public final FragmentEmoGif.FloEmoji newInstance() {
        return new FragmentEmoGif.FloEmoji();
    }
}
