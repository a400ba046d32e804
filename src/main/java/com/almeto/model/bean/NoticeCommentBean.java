package com.almeto.model.bean;

/** A comment on a notice: the same fields as a comment on a post. */
public class NoticeCommentBean extends DynamicComment {
}
