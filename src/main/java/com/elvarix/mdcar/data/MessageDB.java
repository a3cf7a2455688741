/*
 * Maps a stored message to the table "table_user" through xUtils database annotations. Each
 * annotated field becomes a column of the given name, and the generated id is the primary key.
 */
package com.elvarix.mdcar.data;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "table_user")
public class MessageDB {
    @Column(name = "content")
    String content;
    @Column(name = "title")
    String title;
    @Column(name = "create_time")
    String create_time;
    @Column(name = "msg_id")
    String msg_id;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Column(autoGen = true, isId = true, name = "id")
    int id;

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    @Override
    public String toString() {
        // Prints every column field, including the id. It is 0 for an object that has not been
        // saved yet.
        return "MessageDB{" +
                "content='" + content + '\'' +
                ", title='" + title + '\'' +
                ", create_time='" + create_time + '\'' +
                ", msg_id='" + msg_id + '\'' +
                ", id=" + id +
                '}';
    }
}
