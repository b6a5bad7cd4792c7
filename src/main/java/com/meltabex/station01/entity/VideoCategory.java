/*
 * Plain holder for one video category, with ball, id and content strings and an int is_video
 * value.
 */
package com.meltabex.station01.entity;

public class VideoCategory {


            private String ball;

            private String id;

            /**
             * is_video is an int, not a boolean, so callers compare its number. It reads 0 when
             * never set.
             */
            private int is_video;

            private String content;

            public String getBall() {

              return   ball;
            }

        public String getContent() {
              return  content ;
              }

        public String getId() {
                return    id;
              }

        public int getIs_video() {
                return   is_video ;
              }
    public void setBall(String ball) {
        this. ball =ball ;
    }

    public void setContent(String content) {
        this. content =content ;
    }

    public void setId(String id) {
        this.     id =id ;
    }

    public void setIs_video(int is_video) {
        this. is_video=is_video ;
    }
}
