package com.calbedor.yinchuannews.train.entity;

import java.io.Serializable;

/**
 * A ticket row of a station-to-station result; TrainLineResultActivity keeps an (unused) list of them.
 */
public class TicketTrainEntity implements Serializable {
}
